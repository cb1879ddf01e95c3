// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: a share image (holds nothing).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	public UMImage(Context context, int resId) {
	}
}
