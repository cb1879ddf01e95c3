/*
 * Lets the user change the phone number on their account. onCreate prefills the field from
 * UserAccount. onConfirm validates the number with StringUtils.isPhone and then starts
 * ChangeUserPhoneTask. That task sends the profile through ApiClient.changeUserInfo with the new
 * phone number. On success the local UserAccount phone is updated and the user center opens. On
 * failure only a toast is shown.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dordero.api.ApiClient;
import com.dordero.model.UserAccount;
import com.dordero.util.StringUtils;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class VIPChangeUserPhoneActivity extends BaseActivity{
	@ViewInject(R.id.registeruser_phone)
	EditText mEditPhone;
	
	ProgressDialog mPB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_userphone);
		ViewUtils.inject(this);
		UserAccount user = UserAccount.getAccount();
		// Shows the current number, so the user edits it rather than typing it from scratch.
		mEditPhone.setText(user.getPhone());
	}

	public static void launch(Activity context) {
		Intent intent = new Intent(context, VIPChangeUserPhoneActivity.class);
		context.startActivityForResult(intent, 1);
	}

	public void onBack(View v) {
		finish();
	}
	
	void alertErr(String err)
	{
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	public void onConfirm(View v)
	{
		String phone = mEditPhone.getText().toString();
		
		// An invalid number never reaches the server; a toast is shown instead.
		if (!StringUtils.isPhone(phone))
		{
			alertErr("手机号码不正确");
		}else
		{
			new ChangeUserPhoneTask().execute((Void)null);
		}
		
	}

	public class ChangeUserPhoneTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancels any leftover dialog before showing a new one, so mPB holds only the current
			// dialog.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(VIPChangeUserPhoneActivity.this, "正在修改", "修改中...");
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Password and email are sent empty. Only the phone comes from the input; session,
			// nickname, head icon and relation account are copied from the current account.
			String pwd = "";
			String email = ""; 
			String phone = mEditPhone.getText().toString();
			UserAccount user = UserAccount.getAccount();
			String head = user.getHeadIcon();
			String relationAccount = user.getRelationAccount();
			String nickName =user.getNickName();
			String session_id = user.getSessionId();
			
			boolean ret = ApiClient.changeUserInfo((AppContext)getApplicationContext(),session_id,nickName,pwd,email,phone, head, relationAccount);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			// The local account changes only after the server reports success, so a failed call
			// leaves the old number in place.
			if (result)
			{
				String phone = mEditPhone.getText().toString();
				UserAccount.getAccount().setPhone(phone);
				
				goToUserCenter();
				alertErr("修改已成功");
			}else
			{
				alertErr("修改失败,请确认后再试");
			}

			super.onPostExecute(result);
		}
	}
	/**
	 * Opens the user center, returns result code 111 to the caller, and closes this screen.
	 */
	public void goToUserCenter()
	{
		VIPUserCenterActivity.launch(this);
		setResult(111);
		finish();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
