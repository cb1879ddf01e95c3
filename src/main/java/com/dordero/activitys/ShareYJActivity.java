/*
 * Edits a travel-note draft: title and text are restored from and saved to private preferences,
 * and the target country shows on a button. Adding pictures copies the draft into the static
 * Start.editYJ and opens the photo album, whose result codes decide whether this screen closes
 * with 117. The global country in Start is saved when the screen is created and written back on
 * finish, so a country choice made from here does not outlast it.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.CountryIdList.CountryId;
import com.dordero.model.YJData;
import com.dordero.naviframe.Start;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

public class ShareYJActivity extends BaseActivity {

	EditText mEditTitle;
	EditText mEditC;
	TextView mShareUrl;
	ImageView mImageOne;
	Button mCountry;
	Button mSend;
	/**
	 * Copy of Start's global country id and name taken in onCreate and restored in finish.
	 */
	private CountryId filterCountry = new CountryId();

	String strTitle_ = "";
	String strC_ = "";
	String strCountry_ = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shareyj);
		mEditTitle = (EditText) findViewById(R.id.yj_title);
		mCountry = (Button) findViewById(R.id.yj_country);
		mEditC = (EditText) findViewById(R.id.editcontent_id);
		mShareUrl = (TextView) findViewById(R.id.send_yjfk);
		mShareUrl.setVisibility(View.GONE);
		mImageOne = (ImageView) findViewById(R.id.image_one);

		filterCountry.id = Start.getInstance().gNetCountryID;
		filterCountry.name = Start.getInstance().gNetCountryName;
		getUserInfo();
		updateCountry();
		
		mSend = (Button) findViewById(R.id.begin_send);
		mSend.setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		Start.getInstance().gNetCountryID = filterCountry.id;
		Start.getInstance().gNetCountryName = filterCountry.name;
		super.finish();
	}

	public void onBack(View v) {
		// The draft is saved only on this path; closing by result code 116 or 117 does not save
		// it.
		saveUserInfo();
		finish();
	}

	public void onAddpic(View v) {
		strTitle_ = mEditTitle.getText().toString();
		strC_ = mEditC.getText().toString();
		strCountry_ = mCountry.getText().toString();
		// A fresh note object in the static field carries the title, text and current country id
		// to later screens.
		Start.editYJ = new YJData();
		Start.editYJ.title = strTitle_;
		Start.editYJ.content = strC_;
		Start.editYJ.country = Start.getInstance().gNetCountryID;
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		intent.putExtra("title", strTitle_); // the draft's text, carried into the note's editor
		intent.putExtra("content", strC_);
		startActivityForResult(intent, 0);
	}

	public void onSend(View v) {

	}

	public void onSelectedCountry(View v) {
		Intent in = new Intent(this, CountryFilterActivity.class);
		in.putExtra("isfromeYJ", true);
		startActivityForResult(in, 1);
	}

	public void onBeginSend(View v) {
		setResult(117);
		finish();
	}

	void updateCountry() {
		String strCountry = Start.getInstance().gNetCountryName;
		// An empty name or the "all" value (compared ignoring case) shows the unspecified label
		// instead.
		if (strCountry.length() < 1 || strCountry.compareToIgnoreCase("全部") == 0) {
			strCountry = "无指定";
		}

		mCountry.setText("分享游记在：" + strCountry);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 116 or 117 (the photo album passes the editor's 116 on as 117) means the note was saved;
		// this returns 117 to its own caller. 110 means the country choice changed, so the label is
		// refreshed.
		if (resultCode == 116 || resultCode == 117) {
			setResult(117);
			finish();
		}
		if (resultCode == 110) {
			updateCountry();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void saveUserInfo() {
		strTitle_ = mEditTitle.getText().toString();
		strC_ = mEditC.getText().toString();

		// Draft is stored under keys "name" and "content"; commit writes synchronously before
		// finish runs.
		SharedPreferences sp = getSharedPreferences("myyouji", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", strTitle_);
		editor.putString("content", strC_);
		editor.commit();
	}

	/**
	 * Restores the saved draft into the fields, with empty strings when nothing was saved.
	 */
	void getUserInfo() {
		SharedPreferences sp = getSharedPreferences("myyouji", MODE_PRIVATE);
		strTitle_ = sp.getString("name", "");
		strC_ = sp.getString("content", "");

		mEditTitle.setText(strTitle_);
		mEditC.setText(strC_);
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
