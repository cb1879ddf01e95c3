/*
 * Holds the logged-in user's profile in one shared static instance, filled from a JSON reply by
 * parse. Callers read it through getAccount. setAccount swaps the instance, and parse writes into
 * whichever instance is current. The parsed error code and validity flag drive isValid, isForbid
 * and isErrPW.
 */
package com.dordero.model;

import org.json.JSONObject;

public class UserAccount extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance. The private constructor stops other classes from creating more, although
	 * setAccount can replace this one.
	 */
	static UserAccount account = new UserAccount();

	private int errCode;
	private boolean valid = false;
	private String uid = ""; //用户的唯一标识
	private String sid = ""; //注册的账号
	private String nickName = ""; // 登录的账号名
	private String email = ""; // 登录的邮箱
	private String phone = ""; // 手机号码
	private String headIcon = ""; // 头像
	private String relationAccount = ""; // 绑定的都市迷踪账号
	private String createAt = ""; // 创建时间
	private String lastLoginAt = ""; // 最后一次登录时间
	private String lastLoginDev = ""; // 最后一次登录的设备
	private String sessionId = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		// Only uid maps null to an empty string, which isRegiserUser depends on when it calls
		// length(); the other setters store null as given.
		if (uid == null) {
			this.uid = "";
		} else {
			this.uid = uid;
		}
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getRelationAccount() {
		return relationAccount;
	}

	public void setRelationAccount(String relationAccount) {
		this.relationAccount = relationAccount;
	}

	public String getLastLoginAt() {
		return lastLoginAt;
	}

	public void setLastLoginAt(String lastLoginAt) {
		this.lastLoginAt = lastLoginAt;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getLastLoginDev() {
		return lastLoginDev;
	}

	public void setLastLoginDev(String lastLoginDev) {
		this.lastLoginDev = lastLoginDev;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean vaild) {
		this.valid = vaild;
	}
	
	public boolean isForbid()
	{
		return errCode == 30;
	}
	
	public boolean isErrPW()
	{
		return errCode == 2;
	}

	private UserAccount() {
	}

	/**
	 * A non-empty uid counts as a registered user.
	 */
	public boolean isRegiserUser() {
		return getUid().length() > 0;
	}

	public static UserAccount getAccount() {
		return account;
	}
	
	public static void setAccount(UserAccount newAccount) {
		account = newAccount;
	}

	/**
	 * Fills the shared instance in place from jsonStr and returns it; valid becomes true only if
	 * every key below was read.
	 */
	public static UserAccount parse(String jsonStr) {
		try {
			JSONObject json= new JSONObject(jsonStr);
			// code is read first, so isForbid and isErrPW still answer when session_id or user is
			// missing and the rest of the parse fails.
			account.setErrCode(json.getInt("code"));
			account.setSessionId(json.getString("session_id"));
			JSONObject jUser = json.getJSONObject("user");
			account.setSid(jUser.getString("sid"));
			account.setUid(jUser.getString("uid"));
			account.setNickName(jUser.getString("nick"));
			account.setHeadIcon(jUser.getString("head"));
			account.setEmail(jUser.getString("email"));
			account.setPhone(jUser.getString("phone_no"));
			account.setRelationAccount(jUser.getString("relation_account"));
			account.setCreateAt(jUser.getString("create_at"));
			account.setLastLoginAt(jUser.getString("last_login_at"));
			account.setLastLoginDev(jUser.getString("last_login_dev"));
			account.setValid(true);
		} catch (Exception e) {
			// A missing key or malformed JSON stops parsing partway. Fields set before that point
			// keep their new values, the rest keep their old ones, and valid becomes false.
			e.printStackTrace();
			account.setValid(false);
		}
		
		return account;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}
}
