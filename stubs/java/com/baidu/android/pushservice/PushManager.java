// Stand-in for Baidu push (com.baidu.android.pushservice), not on Maven Central: tags are only recorded, nothing is sent.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

	/** The tags currently set through setTags/delTags, so the app's calls can be observed. */
	public static final List<String> sTags = new ArrayList<String>();

	public static void setTags(Context context, List<String> tags) {
		for (String tag : tags) {
			if (!sTags.contains(tag))
				sTags.add(tag);
		}
	}

	public static void delTags(Context context, List<String> tags) {
		sTags.removeAll(tags);
	}
}
