/*
 * Keeps the last login identity in one static instance, reached through get and replaced through
 * set, and derives the account kind from which of phone, email and meidcode hold a value. Phone
 * wins over email, and the device code only counts as the system account when both are absent;
 * isValid and isRegisterUser add the logout flag on top of that.
 */
package com.dordero.hbapi;

import com.dordero.model.Entity;

/**
 * 用户信息对象，保存用户上次登录时的信息，包括用户录入的注册信息
 */
public class HBUserState extends Entity{
    private static final long serialVersionUID = 1L;

    private static HBUserState user = new HBUserState();

    public static HBUserState get(){
        return user;
    }

    public static void set(HBUserState u) {
        // A null argument is ignored, so get never returns null.
        if(u!=null) user=u;
    }

    /** 上次注册用的手机号，若有值，此对象上次用于手机注册成功 */
    public String phone = "";
    /** 上次注册的邮箱，若有值，此对象上次用于邮箱注册 */
    public String email = "";
    /** 上次注册设备号，若有值，该设备号上次用于注册会话层账号 */
    public String meidcode = "";
    /** 若为非注册用户，该值为默认的会话层服务器密码，用于登录服务*/
    public String pwd = "123456";
    /** 上次登录设备用的名称 */
    public String username = "";
    public final static String DEFAULT_PWD = "123456";

    private HBUserState(){

    }

    /** 是否登出，为true则表示登出 */
    public boolean hasLogout;

    /** 登录，会将登出状态清除 */
    public void login(){hasLogout = false;}

    /** 登出，对象不可用*/
    public void logout(){hasLogout = true;}

    /** 对象具备有用信息，才能作为用户信息使用 */
    public boolean isValid(){
        return (isSysAccount() || isPhoneAccount() || isEmailAccount()) && !hasLogout;
    }
    /** 昵称，无则为空 */
    public String getUserName(){
        if(!isSysAccount() && !isPhoneAccount() && !isEmailAccount())
            return "";

        // The display name is filled lazily and written back into username, phone first: with both
        // phone and email set, username becomes the phone value and stays so on later calls.
        if(isNullString(username)){
            if(isPhoneAccount())
                username = phone;
            else if(isEmailAccount())
                username = email;
            else
                return "";
        }
        return username;
    }
    /** 会话帐号名称，无为空 */
    public String getSysAccount(){ return meidcode;}
    /** 注册用户一定要明确存在手机或邮箱，且身份未登出的用户才是有效的注册用户 */
    public boolean isRegisterUser(){
        // Same outcome as isValid plus phone or email present; a device-only account is valid but
        // not registered.
        if(!isValid())
            return false;
        if(isPhoneAccount())
            return true;
        if(isEmailAccount())
            return true;
        return false;
    }

    private boolean isNullString(String str){
        return str==null||str.length()==0||str.compareToIgnoreCase("null")==0;
    }

    /** 是否用设备号登录，这样的用户可视为非注册用户 */
    public boolean isSysAccount(){ return !isPhoneAccount() && !isEmailAccount() && !isNullString(meidcode);}
    /** 是否用手机号登录 */
    public boolean isPhoneAccount() {return !isNullString(phone);}
    /** 是否用邮箱登录 */
    public boolean isEmailAccount() {return !isNullString(email);}
}
