// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: common supertype of share contents and images.
package com.umeng.socialize.media;

public interface UMediaObject {
}
