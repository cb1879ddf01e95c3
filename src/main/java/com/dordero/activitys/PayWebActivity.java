package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Payment page: loads the "url" extra in its own WebView. It returns no result; the callers
 * fetch their orders again when they resume.
 */
public class PayWebActivity extends BaseActivity {

	WebView mWeb;

	public static void launch(Activity activity, String url) {
		Intent intent = new Intent(activity, PayWebActivity.class);
		intent.putExtra("url", url);
		// Request code 1. The result is not used; the caller sets its own flag and refreshes on
		// resume.
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payweb);

		String url = getIntent().getStringExtra("url");
		mWeb = (WebView) findViewById(R.id.payweb_webview);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		// Links open in this view rather than in the browser.
		mWeb.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Without a url the view stays blank.
		if (url != null) {
			mWeb.loadUrl(url);
		}
	}

	public void onBack(View v) {
		// This leaves the page at once, unlike the back key, which walks the history first.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
