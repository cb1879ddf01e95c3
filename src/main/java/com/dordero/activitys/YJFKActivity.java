/*
 * Collects a feedback form, checks it, and sends it to the server together with the device and app
 * version. onSend checks the fields in order: phone is required and must be valid, email is
 * optional but checked if filled in, and content is required. Only when all checks pass does it
 * start SendFeedBackTask. The task shows a progress dialog, builds a contact string from whichever
 * contact fields are non-empty, calls ApiClient.sendFeedBack, and then shows a toast for success
 * or failure. saveUserInfo and getUserInfo write and read the same three contact fields in the
 * "userinfo" preferences.
 */
package com.dordero.activitys;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dordero.api.ApiClient;
import com.dordero.util.StringUtils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

public class YJFKActivity extends BaseActivity {
	EditText mEditC;
	EditText mEditemail;
	EditText mEditphone;
	EditText mEditQQ;
	
	/**
	 * Owned by SendFeedBackTask, which creates it in onPreExecute and cancels and nulls it in
	 * onPostExecute.
	 */
	ProgressDialog mPB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yjfk);
		
		mEditC =(EditText) findViewById(R.id.editcontent_id);
		mEditemail = (EditText) findViewById(R.id.email_id);
		mEditphone = (EditText) findViewById(R.id.phone_id);
		mEditQQ = (EditText) findViewById(R.id.qq_id);
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public void onSend(View v) {
		String strPhone = mEditphone.getText().toString();
		// The first failing check shows a toast and returns, so the user sees at most one error
		// per tap.
		if(strPhone.length()<1) {
			alertErr("请输入手机号。");
			return ;
		}
		if(!StringUtils.isPhone(strPhone)) {
			alertErr("手机号格式不正确。");
			return ;
		}
		String email = mEditemail.getText().toString();
		// An empty email is accepted, and only a non-empty one must pass StringUtils.isEmail.
		if(email.length()>0 && !StringUtils.isEmail(email)) {
			alertErr("邮箱格式不正确。");
			return ;
		}
		String cc = mEditC.getText().toString();
		if(cc.length()>0){
			// The task is started only after all earlier checks have passed, so a valid phone is
			// present whenever it runs.
			new SendFeedBackTask().execute((Void)null);
		}
		else{
			alertErr("请输入内容");
		}
		
	}
	
	public void finish() {
		super.finish();
	}
	
	/**
	 * All three fields are stored even when empty, so an empty field overwrites an earlier value;
	 * commit writes synchronously.
	 */
	void saveUserInfo() {
		String strEmail = mEditemail.getText().toString();
		String strQQ = mEditQQ.getText().toString();
		String strPhone = mEditphone.getText().toString();
		
		SharedPreferences sp = getSharedPreferences("userinfo",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("email", strEmail);
		editor.putString("phone", strPhone);
		editor.putString("qq", strQQ);
		editor.commit();
	}
	
	void getUserInfo() {
		// Keys match saveUserInfo, and each field falls back to an empty string if it was never
		// saved.
		SharedPreferences sp = getSharedPreferences("userinfo",MODE_PRIVATE);
		String strEmail = sp.getString("email", "");
		String strQQ = sp.getString("qq", "");
		String strPhone = sp.getString("phone", "");
		
		mEditemail.setText(strEmail);
		mEditQQ.setText(strQQ);
		mEditphone.setText(strPhone);
	}
	
	void alertErr(String err) {
		Toast.makeText(this, err,Toast.LENGTH_SHORT).show();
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
	
	public class SendFeedBackTask extends AsyncTask<Void, Integer, Boolean>{ 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancels any dialog left over from an earlier run, so only one is on screen.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(YJFKActivity.this, "正在发送", "发送反馈中...");
		}
		
		@Override
		protected Boolean doInBackground(Void... param) {
			String strEmail = mEditemail.getText().toString();
			String strQQ = mEditQQ.getText().toString();
			String strPhone = mEditphone.getText().toString();
			
			String cc = "";
			if (strEmail.length() > 0) {
				cc += "Email:" + strEmail + " ";
			}
			
			if (strQQ.length() > 0) {
				cc += "QQ:" + strQQ + " ";
			}
			
			if (strPhone.length() > 0) {
				cc += "Tel:" + strPhone + " ";
			}
			
			String devinfo = Build.BRAND + " " + Build.MODEL;
			// The data version is always sent as this fixed text, while the software version comes
			// from the app's package info below.
			String data_ver = "unkown";
			
			PackageInfo pi = ((AppContext)getApplicationContext()).getPackageInfo();
			String sw_ver = pi.versionName;
			String connect = cc;
			String content = mEditC.getText().toString();

			// The first argument is always empty, and the returned boolean goes to onPostExecute
			// as result.
			boolean ret = ApiClient.sendFeedBack((AppContext)getApplicationContext(),
					"", 
					devinfo, 
					sw_ver, 
					data_ver, 
					connect, 
					content
					);
			
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed before either toast, whatever the result.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			if (result) {
				alertErr("发送已成功");
			} else {
				alertErr("发送失败，请重试");
			}
			super.onPostExecute(result);
		}
	}
	
}
