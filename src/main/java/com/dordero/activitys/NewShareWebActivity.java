/*
 * Shows a web page in an embedded WebView. The title and address come either from a serialized
 * NewShare passed under "poi" or from plain "url" and "name" extras. Link clicks load in the same
 * WebView, and the back key walks its history before closing the screen.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dordero.model.NewShare;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class NewShareWebActivity extends BaseActivity {

	@ViewInject(R.id.title)
	TextView mTitle;
	@ViewInject(R.id.webView1)
	WebView mWeb;
	NewShare mPoi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.activity_newshareweb);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		
		String url = "";
		String name = "";
		if(bundle != null){
			mPoi = (NewShare)bundle.getSerializable("poi");
			url = bundle.getString("url");
			name = bundle.getString("name");
			// A missing name gets a fixed default title, but only when extras exist; with no
			// bundle the title stays as the initial empty string.
			if(name == null)
				name = "爱评网";
		}
		
		// A "poi" extra takes priority over the url and name extras, and only the url branch turns
		// JavaScript on.
		if(mPoi != null){
			mTitle.setText(mPoi.getName());
	 
			mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			mWeb.loadUrl(mPoi.getUrl());
		}else{
			mTitle.setText(name);
			mWeb.loadUrl(url);  
			mWeb.getSettings().setJavaScriptEnabled(true); // 可用JS
		}

		mWeb.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				view.loadUrl(url);
				// 返回true表示消耗掉这个事件
				return true;
			}
		});
	}
	
	/**
	 * Starts this screen without extras, so onCreate takes the else branch with an empty url and
	 * name.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, NewShareWebActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	public void onBack(View view) {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // The back key consumes the event either way: it steps back one page if the WebView has
	    // history, otherwise it closes. Other keys return false without calling super.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
	        if(mWeb.canGoBack()){  
	            mWeb.goBack(); //goBack()表示返回WebView的上一页面  
	        }else{  
	            finish();  
	        }  
	        return true;  
	    }  
	       return false;  
	} 
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
