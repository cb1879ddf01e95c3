// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op share content.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
