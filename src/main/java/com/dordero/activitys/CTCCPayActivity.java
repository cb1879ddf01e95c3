// Stand-in for the China Telecom carrier billing screen (not rebuilt): it says the payment is unavailable and never reports a payment.
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows that China Telecom payment is unavailable. It always finishes with RESULT_CANCELED
 * (unpaid). Request code 5478 makes MapManagerActivity refresh its list on return.
 */
public class CTCCPayActivity extends BaseActivity {

	/**
	 * prodcode, countryId and prodMoney are not put in the intent; only request code 5478 reaches
	 * the caller.
	 */
	public static void launch(Activity activity, String prodcode, String countryId, double prodMoney) {
		Intent intent = new Intent(activity, CTCCPayActivity.class);
		activity.startActivityForResult(intent, 5478);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ctccpay);
		// Set at creation so every way out, the back button or the back key, reports
		// RESULT_CANCELED.
		setResult(RESULT_CANCELED);
	}

	public void onBack(View v) {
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
