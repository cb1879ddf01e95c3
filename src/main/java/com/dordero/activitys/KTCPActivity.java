/*
 * Shows a promotional web page in a WebView and hands out one redemption code per day, but only
 * when the stored preview position is within 1000 metres of a feature spot looked up by name.
 * onCreate loads the page, formats today's date and restores any code already saved for that date
 * from shared preferences. Tapping the code button generates a random 8-character code and uploads
 * it on a background task, together with the date, device model, app version and user name,
 * through the feedback API. On success the code is shown and persisted; on failure it is cleared
 * so the user can try again.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.api.ApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.LonLat;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.LButton;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class KTCPActivity extends BaseActivity {
	@ViewInject(R.id.webView1)
	WebView mWeb;
	/**
	 * Used both as the screen title and as the search key for the spot lookup in onCreate.
	 */
	String mName = "香港泊游城";
	/**
	 * Stays null if the lookup finds no spot; isCloseKtcp then always reports false and
	 * onShowkctpInfo does nothing.
	 */
	CommendFeatureSpotData mData = null;
	@ViewInject(R.id.btn_duihuanma)
	LButton mDuihuanma;
	/**
	 * Empty means no code yet for today. It is restored by getDuihanma, generated in onDoduihanma
	 * and cleared again by a failed upload.
	 */
	String strDuihanma = "";
	/**
	 * Today's date as "yyyy-M-dd": month without a leading zero, day with two digits. It is
	 * compared as a plain string against the stored date.
	 */
	String strDate = "";

	@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kctp);
		ViewUtils.inject(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mName);

		mWeb.loadUrl("http://promo.example/promotion/index2.html");
		mWeb.getSettings().setJavaScriptEnabled(true);

		// Keeping every navigation inside this WebView builds the page history that onKeyDown
		// walks back through.
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 使用当前WebView处理跳转
				return true;// true表示此事件在此处被处理，不需要再广播
			}
		});

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// strDate must be set before getDuihanma runs, because that method compares it with the
		// saved date.
		strDate = formatter.format(curDate);

		getDuihanma();

		// Type index -1 together with the name selects the spot. The singleton's list is
		// shallow-copied with clone, and only its first entry is kept.
		CommendFeatureSpotList.getInstance().loadByTypeIndexAndKey(-1, mName);
		ArrayList<CommendFeatureSpotData> dataSets = (ArrayList<CommendFeatureSpotData>) CommendFeatureSpotList
				.getInstance().getDataList().clone();

		if (dataSets != null && dataSets.size() >= 1) {
			mData = dataSets.get(0);
		}
	}

	public void onBack(View v) {
		if (Utils.isFastDoubleClick())
			return;

		finish();
	}

	ProgressDialog mPB = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode — 请求代码
		// resultCode — 被调用返回的是什么
		// data — 被调用返回的是什么
		if (resultCode == 102) {
			// Result 102 is passed on to the caller and the activity closes. Unlike 106 there is
			// no return, so control still reaches super.onActivityResult below.
			setResult(resultCode);
			finish();
		} else if (resultCode == 106) {
			setResult(106);
			finish();
			return;
		}
		// A child returning 113 opens the nearby search instead.
		if (resultCode == 113) {
			searchArround();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void searchArround() {
		Intent intent = new Intent(this, SearchAroundActivity.class);
		startActivityForResult(intent, 1);
	}

	// 显示介绍页面
	public void onShowkctpInfo(View v) {
		if (mData != null) {
			Intent intent = new Intent(this, FeatureSpotIntroActivity.class);
			intent.putExtra("intro", mData);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Each character is drawn uniformly from 36 lowercase letters and digits by SecureRandom, so a
	 * length of 8 gives 36^8 possible codes. A length of 0 returns an empty string.
	 */
	public static String getRandomString(int length) {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	public void onDoduihanma(View v) {
		if (Utils.isFastDoubleClick())
			return;

		// A non-empty code means one was already restored or requested today. It is set before the
		// upload starts, so taps during an upload are ignored as well.
		if (strDuihanma.length() > 1){
			return;
		}
		if (!isCloseKtcp()){
			alertErr("请您到达香港泊游城后再点击获取兑换码！");
		}else {
			// Assigned before the task starts because doInBackground reads it to build the upload
			// content.
			strDuihanma = getRandomString(8);
			 new SendReportTask().execute((Void) null);
		}
	}

	void alertErr(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Keeps the saved code only when the saved date matches strDate, case-insensitively; missing
	 * keys read as empty. On any other day the code is cleared so a new one can be requested, and
	 * the button text is left unchanged.
	 */
	void getDuihanma() {
		SharedPreferences sp = this.getSharedPreferences("HKG",
				Activity.MODE_PRIVATE);
		strDuihanma = sp.getString("ktcpduihuanma", "");
		String strDate0 = sp.getString("ktcpdate", "");
		if (strDate.compareToIgnoreCase(strDate0) != 0){
			strDuihanma = "";
		}else {
		mDuihuanma.setText("您的兑换码： " + strDuihanma 
				+ "\n兑换日期：" + strDate);
		}
	}
	
	/**
	 * commit writes both keys synchronously, so the next getDuihanma sees the code and date as a
	 * pair.
	 */
	void saveDuihanma() {
		SharedPreferences sp = this.getSharedPreferences("HKG",
				Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ktcpduihuanma", strDuihanma);
		editor.putString("ktcpdate", strDate);
		editor.commit();// 提交修改
	}

	// 上传数据的返回值.
	private void finishUpload(boolean isOK) {
		// On failure the code is cleared so that the guard in onDoduihanma lets the next tap
		// through.
		if (isOK) {
			alertErr("获取成功。");
			mDuihuanma.setText("您的兑换码： " + strDuihanma 
					+ "\n兑换日期：" + strDate);
			saveDuihanma();
		} else {
			alertErr("获取失败，请重试。");
			strDuihanma = "";
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the network call in
	 * doInBackground, which ends in finishUpload.
	 */
	public class SendReportTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any dialog left from an earlier run is dismissed first, so mPB only ever holds one
			// live dialog.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}

			mPB = ProgressDialog.show(KTCPActivity.this, "正在获取", "获取兑换码...");
		}

		@Override
		protected Boolean doInBackground(Void... param) {
			boolean ret = false;
			// The content sent is "date;code", so the server receives the code together with the
			// day it applies to.
			String cc = strDate + ";" + strDuihanma;
			String devinfo = Build.BRAND + " " + Build.MODEL;
			PackageInfo pi = ((AppContext) getApplicationContext())
					.getPackageInfo();
			String sw_ver = pi.versionName;
			String data_ver = "unkown";
			// The contact field is prefixed with "KTCP-" so these reports can be told apart from
			// ordinary feedback.
			String connect = "KTCP-" + HBUserState.get().getUserName();
			String content = cc;

			ret = ApiClient.sendFeedBack(
					(AppContext) getApplicationContext(), "", devinfo, sw_ver,
					data_ver, connect, content);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			finishUpload(result);
			super.onPostExecute(result);

		}

	}

	// 判断当前位置是否在泊游城1000米范围内
	private boolean isCloseKtcp() {
		// The distance from the saved preview longitude and latitude to the spot's coordinates
		// must be below 1000. With no spot data the result is false.
		boolean close = false;

		if (mData != null) {
			double lon = SystemSetFileHandle.getInstance().getSystemSet()
					.previewLon;
			double lat = SystemSetFileHandle.getInstance().getSystemSet()
					.previewLat;
			LonLat gpsLL = new LonLat(lon, lat);
			LonLat ktcpLL = new LonLat(mData.dLon, mData.dLat);
			if (Start.getInstance().getDistance(gpsLL, ktcpLL) < 1000) {
				close = true;
			}
		}

		return close;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history and only closes the screen when there is no
		// earlier page. Other keys return false and get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWeb.canGoBack()) {
				mWeb.goBack(); // goBack()表示返回WebView的上一页面
			} else {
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
