package com.dordero.activitys;

import android.os.Bundle;
import android.view.View;

import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Trip details page opened from a MyTripViewActivity row. The caller passes no trip, so the page
 * only says that there are no details.
 */
public class TripDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tripdetails);
	}

	public void onBack(View v) {
		// A repeated tap that Utils.isFastDoubleClick reports returns early.
		if (Utils.isFastDoubleClick())
			return;
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session is opened here and closed in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
