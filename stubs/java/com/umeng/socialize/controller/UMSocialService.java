// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: the share controller type; the app shares through a system chooser instead.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {

	SocializeConfig getConfig();

	void setShareMedia(UMediaObject media);
}
