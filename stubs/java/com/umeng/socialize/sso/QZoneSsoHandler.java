// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op platform handler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
