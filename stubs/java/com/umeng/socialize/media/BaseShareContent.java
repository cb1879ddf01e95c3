// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: common no-op base of the per-platform share contents.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	public void setShareContent(String content) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String url) {
	}

	public void setShareMedia(UMImage image) {
	}
}
