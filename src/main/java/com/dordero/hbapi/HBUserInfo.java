/*
 * Holds the account record a login returns, as plain serializable fields with getters and setters.
 * Every String field starts as an empty string, and each String setter runs the value through
 * isNullStr first, so null, empty or the text "null" in any case never replaces what is stored;
 * int and long setters copy the value as given. Calling setters on an object already filled keeps
 * the earlier strings whenever the new ones are absent.
 */
package com.dordero.hbapi;

import java.io.Serializable;

/**
 * 用户信息对象，保存用户从服务器上同步的信息，用户登陆后服务器返回并保存的对象
 * 和登录时是的用户信息(HBUserState)有区别
 *
 * 对象有默认值，调用相应接口后，会将有效数据设置进对象
 *
 */
public class HBUserInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized objects
     * fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int uid;
    private String username 	="";
    private long createdatetime;
    private String phone        = "";
    private String email        = "";
    private String meidcode     = "";//设备ID、MAC地址
    private String userpwd      = "";
    private String imsicode     = "";
    private int meidchangcount;//设备号修改次数
    private String code ="";
    private long updatedatetime;
    private String terminaltype ="";//终端类型
    private String regSource ="";//注册来源

    /**
     * Returns true for null, a zero-length string, or "null" compared ignoring case, for example
     * "NULL" or "Null"; a string of spaces counts as present.
     */
    private boolean isNullStr(String str){
        return str==null || str.length()==0 || str.compareToIgnoreCase("null")==0;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // With setUsername("null") the guard fails and username keeps its previous value, which is
        // "" on a new object.
        if(!isNullStr(username))
            this.username = username;
    }

    public long getCreatedatetime() {
        return createdatetime;
    }

    public void setCreatedatetime(long createdatetime) {
        this.createdatetime = createdatetime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        if(!isNullStr(phone))
            this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        if(!isNullStr(email))
            this.email = email;
    }

    public String getMeidcode() {
        return meidcode;
    }

    public void setMeidcode(String meidcode) {
        if(!isNullStr(meidcode))
            this.meidcode = meidcode;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        if(!isNullStr(userpwd))
            this.userpwd = userpwd;
    }

    public String getImsicode() {
        return imsicode;
    }

    public void setImsicode(String imsicode) {
        if(!isNullStr(imsicode))
            this.imsicode = imsicode;
    }

    public int getMeidchangcount() {
        return meidchangcount;
    }

    public void setMeidchangcount(int meidchangcount) {
        // No range check: a negative or zero count is stored as passed.
        this.meidchangcount = meidchangcount;
    }

    public String getTerminaltype() {
        return terminaltype;
    }

    public void setTerminaltype(String terminaltype) {
        if(!isNullStr(terminaltype))
            this.terminaltype = terminaltype;
    }

    public String getRegSource() {
        return regSource;
    }

    public void setRegSource(String regSource) {
        if(!isNullStr(regSource)) {
            this.regSource = regSource;
        }
    }

    public long getUpdatedatetime() {
        return updatedatetime;
    }

    public void setUpdatedatetime(long updatedatetime) {
        this.updatedatetime = updatedatetime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        if(!isNullStr(code))
            this.code = code;
    }
}
