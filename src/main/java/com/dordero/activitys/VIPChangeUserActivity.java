/*
 * Lets the signed-in user change their password. onConfirm checks the three input fields in order
 * and shows the first problem as a toast. Only when every check passes does it start
 * ChangeUserTask, which calls HBApiClient.changePassword with the device IMEI, the user name and
 * the old and new passwords off the UI thread. Result 0 stores the new password in HBUserState,
 * saves it through AppContext and moves to the user center. -3 reports a wrong old password, and
 * any other value reports a general failure. mPB carries the progress dialog from onPreExecute to
 * onPostExecute.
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

import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.naviframe.Start;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class VIPChangeUserActivity extends BaseActivity{
	@ViewInject(R.id.registeruser_pw)
	EditText mEditPw;
	@ViewInject(R.id.changeuser_new_pw)
	EditText mEditNewPW;
	@ViewInject(R.id.registeruser_confirm_pw)
	EditText mEditConfirmPw;
	
	/**
	 * Progress dialog for a running change; null when none is showing.
	 */
	ProgressDialog mPB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user);
		ViewUtils.inject(this);
	}

	public static void launch(Activity context) {
		Intent intent = new Intent(context, VIPChangeUserActivity.class);
		context.startActivityForResult(intent, 1);
	}

	public void onBack(View v) {
		finish();
	}
	
	void alertErr(String err)
	{
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Checks stop at the first failure: old password present, new password present and 6 to 16
	 * characters long, confirmation present, confirmation equal to the new one. For example, a
	 * 5-character new password fails the length check before the confirmation is looked at.
	 */
	public void onConfirm(View v)
	{
		String pw = mEditPw.getText().toString();
		String newPw = mEditNewPW.getText().toString();
		String cPw = mEditConfirmPw.getText().toString();
		if (pw.length()==0)
		{
			alertErr("请输入旧密码");
		}else
		if (newPw.length()==0)
		{
			alertErr("请输入新密码");
		}else if(newPw.length()<6||newPw.length()>16)
		{
			alertErr("密码长度应为6-16个字符");
		}else if (cPw.length()==0)
		{
			alertErr("请输入确认密码");
		}else if (newPw.compareTo(cPw)!=0)
		{
			alertErr("密码确认不正确");
		}else
		{
			new ChangeUserTask().execute((Void)null);
		}
		
	}

	public class ChangeUserTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Closes any dialog left from an earlier run before showing a new one, so mPB
			// references only one.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(VIPChangeUserActivity.this, "正在修改密码", "修改中...");
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// The fields are read again here rather than passed in, so the values sent are what
			// the fields hold when the task runs.
			String oldPW = mEditPw.getText().toString();
			String pwd = mEditNewPW.getText().toString();
			int ret = HBApiClient.changePassword(Start.getInstance().getIMEI(), HBUserState.get().getUserName(), oldPW, pwd);
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			if (result==0)
			{
				String pw = mEditNewPW.getText().toString();
				
				// The stored password is replaced only when the field is non-empty.
				if (pw.length()>0)
				{
					HBUserState.get().pwd = pw;
					((AppContext) getApplication()).saveUserState();
				}
				goToUserCenter();
				alertErr("修改已成功");
			}else if (result==-3)
			{
				alertErr("旧密码输入错误，请确认后再试");
			}else{
				alertErr("修改失败,请确认后再试");
			}

			super.onPostExecute(result);
		}
	}
	/**
	 * Opens the user center, hands result code 111 back to the caller, and closes this screen.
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
