/*
 * Static page with a back button that ignores a quick second tap.
 */
package com.dordero.activitys;

import android.os.Bundle;
import android.view.View;

import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Terms of service page opened from AboutActivity; the text is the fwtk_content string.
 */
public class FwtkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fwtk);
	}

	public void onBack(View v) {
		// A second tap soon after the first is ignored, so one fast double tap cannot run finish
		// twice.
		if (Utils.isFastDoubleClick())
			return;
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
