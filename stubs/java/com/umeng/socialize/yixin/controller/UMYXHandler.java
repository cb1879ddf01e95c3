// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op Yixin platform handler.
package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {

	public UMYXHandler(Context context, String appId) {
	}

	public void enableLoadingDialog(boolean enable) {
	}

	public void setToCircle(boolean toCircle) {
	}
}
