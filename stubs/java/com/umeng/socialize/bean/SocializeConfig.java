// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op platform configuration.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}
}
