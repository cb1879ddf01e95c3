// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: returns a controller that does nothing.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();

			@Override
			public SocializeConfig getConfig() {
				return config;
			}

			@Override
			public void setShareMedia(UMediaObject media) {
			}
		};
	}
}
