/*
 * Reads and writes string settings in the private preferences file "prefs" through one shared
 * instance, fetching the file again from the given Context on each call.
 */
package com.dordero.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide string settings (restart_del, uid_id, uid_pwd, push_on, push_tag, reinstallmap).
 */
public class PrefsHelper {

	private static final String PREFS_NAME = "prefs";

	private static PrefsHelper instance = new PrefsHelper();

	public static PrefsHelper get() {
		return instance;
	}

	public String loadString(Context context, String key, String defValue) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public void saveString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so a load straight after the save sees the new value.
		editor.commit();
	}
}
