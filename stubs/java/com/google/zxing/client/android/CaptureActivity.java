// Stand-in for the app's customised ZXing scanner (com.google.zxing.client.android), not on Maven Central: the host has no camera, so it cancels at once.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	/** Result code of a successful scan, outside the app's own result codes. */
	public static final int SCAN_SUCCESS = 3001;
	/** Extra holding the scanned text. */
	public static final String SCAN_RESULT = "SCAN_RESULT";

	private static final int REQUEST_SCAN = 3002;

	/** Starts the scanner for a result to activity. */
	public static void launch(Activity activity) {
		activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_SCAN);
	}

	/** Starts the scanner with extra "countryId" (may be null); no result is sent back. */
	public static void launch(Activity activity, String countryId) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("countryId", countryId);
		activity.startActivity(intent);
	}

	/** No camera to scan with: cancels and finishes. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
