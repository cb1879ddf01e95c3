// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
