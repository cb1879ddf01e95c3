/*
 * Shows the about screen with its title set in code, closes on back, and opens FwtkActivity for a
 * result that is passed straight to BaseActivity.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dordero.util.Utils;
import com.besttone.igogo.R;

public class AboutActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_intro);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("关于");
	}
		
	public void onBack(View v) {
		// Returns early when Utils reports a rapid repeat tap, so one back press is not handled
		// twice.
		if (Utils.isFastDoubleClick())
			return;
		finish();
	}
	
	public void onFwtk(View v) {
		Intent fwtkIntent = new Intent(this, FwtkActivity.class);
		startActivityForResult(fwtkIntent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
