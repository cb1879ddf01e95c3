// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op share content.
package com.umeng.socialize.yixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class YiXinShareContent extends BaseShareContent {

	public YiXinShareContent(String content) {
	}

	public void setShareImage(UMImage image) {
	}
}
