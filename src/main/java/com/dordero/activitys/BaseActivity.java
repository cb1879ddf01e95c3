/*
 * Base screen for these activities: it guards creation on Start's state, makes back simply finish,
 * offers helpers that set GONE, INVISIBLE or VISIBLE on any number of views, and passes some
 * result codes up the stack.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dordero.naviframe.Start;

public class BaseActivity extends Activity {
	
	private final String  TAG = "BaseActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When Start.havemap_ is set and mGIS is still 0, this opens WelcomeActivity, finishes and
		// exits the process.
		if(Start.havemap_)
		{
			if(Start.getInstance().mGIS == 0)
			{
				Intent welcome = new Intent(this, WelcomeActivity.class);
				startActivity(welcome);
				finish();
				System.exit(0);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void vanishViews(View... vs) {
		for (View v : vs) {
			v.setVisibility(View.GONE);
		}
	}
	
	public void hideViews(View... vs) {
		for (View v : vs) {
			v.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showViews(View... vs) {
		for (View v : vs) {
			v.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// For 100, 102, 106 and 119, the code becomes this screen's own result and it finishes, so
		// a chain of screens opened for result closes one by one; of these, only 119 also reaches
		// super.
		if (102 == resultCode) {
			this.setResult(resultCode);
			finish();
		} else if (106 == resultCode) {
			this.setResult(resultCode);
			finish();
		} else if (100 == resultCode) {
			this.setResult(resultCode);
			finish();
		} else {
			if (119 == resultCode) {
				this.setResult(resultCode);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
