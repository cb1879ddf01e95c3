package com.dordero.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

/**
 * One-line text editor opened with the extras "editstring" (the text) and "title". Confirm keeps
 * the text for getEditResult() and returns 103; back returns without a result.
 */
public class EditImeActivity extends BaseActivity {

	/**
	 * Static, so the text outlives the activity until the next confirm; "" before any confirm.
	 */
	private static String mEditResult = "";

	EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editime);
		mEdit = (EditText) findViewById(R.id.editime_edit);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("title");
			if (title != null) {
				((TextView) findViewById(R.id.title)).setText(title);
			}
			String text = bundle.getString("editstring");
			if (text != null) {
				mEdit.setText(text);
				// The cursor goes to the end of the text.
				mEdit.setSelection(text.length());
			}
		}
	}

	/**
	 * The text of the last confirmed edit.
	 */
	public static String getEditResult() {
		return mEditResult;
	}

	public void onConfirm(View v) {
		// Stored before setResult and finish, so the caller can read it in onActivityResult.
		mEditResult = mEdit.getText().toString();
		setResult(103);
		finish();
	}

	/**
	 * Back leaves mEditResult unchanged, so read it only after result 103.
	 */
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
