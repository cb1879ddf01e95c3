// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: common no-op supertype of the platform handlers.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

	public void setTargetUrl(String url) {
	}

	public void addToSocialSDK() {
	}
}
