// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op platform handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}
}
