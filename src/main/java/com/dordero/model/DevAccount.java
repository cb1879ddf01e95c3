/*
 * Holds the signed-in account's ids, nickname and avatar in one shared instance. The constructor
 * is private, so outside code reaches the instance only through getAccount, and setAccount can
 * replace it. parse writes into the current shared instance field by field from a "user" object
 * and marks it valid only when all four strings have been read.
 */
package com.dordero.model;

import org.json.JSONObject;

/**
 * 用户信息
 * 
 *
 */
public class DevAccount  extends Entity{
	
	private static final long serialVersionUID = 1L;
	
	private static DevAccount devAccount = new DevAccount();
	
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	private DevAccount()
	{
	}

	
	private boolean valid = false;
	private String uid = "";
	private String sid = "" ;
	private String nickName = "";
	private String headIcon = "";
	
	/**
	 * @return the uid
	 */
	public String getUid() {
		return uid;
	}
	/**
	 * @param uid the uid to set
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * @return the sid
	 */
	public String getSid() {
		return sid;
	}
	/**
	 * @param sid the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}
	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}
	/**
	 * @param nickName the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	/**
	 * @return the headIcon
	 */
	public String getHeadIcon() {
		return headIcon;
	}
	/**
	 * @param headIcon the headIcon to set
	 */
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	/**
	 * True when a shared account exists and its uid is non-empty. It does not check the valid
	 * flag.
	 */
	public static boolean isUserAccount()
    {
    	return ((devAccount != null) && (devAccount.uid != null) && (devAccount.uid.length() > 0));
    }
	
	public static DevAccount getAccount()
	{
		return devAccount;
	}
	public static  void setAccount(DevAccount devA)
	{
		devAccount = devA;
	}

	public static DevAccount parse(String jsonStr)
	{
		try 
		{
			JSONObject jobj = new JSONObject(jsonStr);
			JSONObject jUser = jobj.getJSONObject("user");
			// Fields are set one at a time, so on a failure the fields read before the error keep
			// their new values while valid becomes false. Any exception, not only JSON errors, is
			// caught.
			devAccount.setSid( jUser.getString("sid"));
			devAccount.setUid(jUser.getString("uid"));
			devAccount.setNickName( jUser.getString("nick"));
			devAccount.setHeadIcon( jUser.getString("head"));
			devAccount.setValid(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			devAccount.setValid(false);
		}

		
		return devAccount;
	}
	
}
