/*
 * Takes a phone number or email and a password, checks them on the device, and logs in on a
 * background AsyncTask; on success it opens the user center and closes this screen. Startup fills
 * the account field from the stored user state and hides the SMS code row. The row appears only
 * after a login result of -4 posts message 897 to mHandler, and from then on onLogin also needs a
 * non-empty code. onGetSMSCode requests a code on a plain thread and reports back through
 * mHandler, so its toasts run on the main thread. mPB holds the progress dialog that both tasks
 * replace and dismiss.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.api.ApiClient;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.YJFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;
import com.dordero.util.StringUtils;
import com.dordero.util.Utils;
import com.dordero.view.CountDownText;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class VIPLoginActivity extends BaseActivity {
	@ViewInject(R.id.viplogin_id)
	EditText mEditId;

	@ViewInject(R.id.viplogin_pw)
	EditText mEditPw;
	
	@ViewInject(R.id.viplogin_remember_pw)
	CheckBox mRememberPW;
	
	@ViewInject(R.id.viplogin_autologin)
	CheckBox mAutoLogin;

	@ViewInject(R.id.viplogin_findpw)
	TextView mFindpw;

	@ViewInject(R.id.viplogin_to_vip)
	TextView mRegister;
	
	@ViewInject(R.id.login_smscode)
	EditText mSMSCode;
	
	@ViewInject(R.id.login_get_smscode)
	TextView mGetSMSCode;
	
	@ViewInject(R.id.login_smscode_layout)
	FrameLayout mSMSCodeLayout;
	
	/**
	 * Tied to mGetSMSCode in onCreate; started before each code request, and cancelled then
	 * finished when a request fails with message 899.
	 */
	CountDownText mCountDownText;

	ProgressDialog mPB;
	/**
	 * Changed only through setNeedCodeMode, so this flag and the visibility of mSMSCodeLayout
	 * always agree.
	 */
	private boolean isNeedCode = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viplogin);
		// Injection has to follow setContentView, because it finds the annotated views in the
		// inflated layout; until it runs every annotated field is null.
		ViewUtils.inject(this);

		mRegister.setVisibility(View.VISIBLE);

		// getUid returns an empty string rather than null, so the length check holds; focus moves
		// to the password only when an account was prefilled.
		String id = getUid();
		mEditId.setText(id);
		if (id.length()>0){
			mEditPw.requestFocus();
		}
		
		// set underline for text
		String s = String.format("<u>%s</u>",
				getString(R.string.viplogin_register));
		mRegister.setText(Html.fromHtml(s));

		s = String.format("<u>%s</u>", getString(R.string.viplogin_forgotpw));
		mFindpw.setText(Html.fromHtml(s));
		
		mCountDownText = new CountDownText();
		mCountDownText.init(this, mGetSMSCode);
		// Start in plain password mode; the code row appears only when a login comes back as -4.
		setNeedCodeMode(false);
		
	}
	private void setNeedCodeMode(boolean needCode){
		isNeedCode=needCode;
		if(needCode){
			mSMSCodeLayout.setVisibility(View.VISIBLE);
		}else{
			mSMSCodeLayout.setVisibility(View.GONE);
		}
	}
	public void onGetSMSCode(View v) {
		mSMSCode.requestFocus();
		final String uid = mEditId.getText().toString();
		// The countdown starts only for a well-formed phone number or email, so a rejected entry
		// leaves the button as it was.
		if (!StringUtils.isPhone(uid)&&!StringUtils.isEmail(uid)) {
			alertErr("手机号码格式不正确");
		} else {
			mCountDownText.start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The phone branch sends the device IMEI with the number and the email branch
					// sends only the address. 0 maps to message 898, 48 to 895, and any other
					// value, including this initial -1, to 899.
					int ret = -1;
					if(StringUtils.isPhone(uid))
						ret = HBApiClient.requestSMSCode(Start.getInstance()
							.getIMEI(), uid);
					else if(StringUtils.isEmail(uid))
						ret = HBApiClient.sendEmailCode(uid);
					if (ret == 0) {
						// Results go through mHandler rather than a toast, because this code runs
						// off the main thread.
						mHandler.sendEmptyMessage(898);
					} else if(ret == 48){
						mHandler.sendEmptyMessage(895);
					}
					else {
						mHandler.sendEmptyMessage(899);
					}

				}
			}).start();
		}
	}
	private boolean isNeedCode(){
		return isNeedCode;
	}
	
	public String getUid(){
		String uid = HBUserState.get().phone;
		if(uid == null || uid.length() ==0){
			uid = "";
		}
		return uid;
	}
	
	/**
	 * Reacts by what: 898 confirms sending, 899 cancels and finishes the countdown before
	 * reporting failure, 895 reports the daily limit, and 897 turns on code mode. Any other value
	 * is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 898) {
				alertErr("验证码已发送");
			}else if(msg.what == 899){
				mCountDownText.cancel();
				mCountDownText.onFinish();
				alertErr("获取验证码请求失败");
			}else if(msg.what == 895){
				alertErr("今日短信发送已超上限");
			}
			else if(msg.what == 897){
				setNeedCodeMode(true);

			}
			super.handleMessage(msg);
		}
	};
	public static void launch(Activity context) {
		Intent i = new Intent(context, VIPLoginActivity.class);

		context.startActivityForResult(i, 123);
	}

	public void onBack(View v) {
		finish();
	}

 
	void alertErr(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	public void onRegister(View v) {
		VIPUserRegisterActivity.launch(this);
	}

	public void onLogin(View v) {

		if (!Utils.isNetConnected(this)) {
			alertErr("您的网络未开启，请先开启网络");
			return;
		}

		String uid = mEditId.getText().toString();
		if (uid.length() == 0) {
			alertErr("账号不能为空");
			return;
		}
		if (!StringUtils.isPhone(uid)&&!StringUtils.isEmail(uid)) {
			alertErr("请输入手机号或者电子邮箱");
			return;
		}

		String pw = mEditPw.getText().toString();
		// The range is 6 to 16 characters inclusive, so a 5- or 17-character password is rejected
		// before any network call.
		if (pw.length() < 6 || pw.length() > 16) {
			alertErr("密码长度不正确");
			return;
		}
		// The code is required only in code mode; otherwise its field is hidden and may stay
		// empty.
		if(isNeedCode()){
			String code = mSMSCode.getText().toString();
			if (code.length() ==0) {
				alertErr("验证码不能为空");
				return;
			}
		}
	
		Boolean refresh = true;
		// onPreExecute runs first on the main thread and dismisses any earlier dialog, so repeated
		// taps never leave two dialogs open.
		new LoginSeverTask().execute(refresh);

	}

	/**
	 * doInBackground reduces each server return code to 0 or -1 through -5, and onPostExecute
	 * chooses the screen's reaction from that reduced value.
	 */
	public  class LoginSeverTask extends AsyncTask<Boolean, Integer, Integer> {

		protected void onPreExecute() {
			super.onPreExecute();
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(VIPLoginActivity.this, "正在登录", "登录中...");
		}

		@Override
		protected Integer doInBackground(Boolean... isRefresh) {
			String uid = mEditId.getText().toString();
			String pw = mEditPw.getText().toString();
			String code = mSMSCode.getText().toString();
			String meidcode =Start.getInstance().getIMEI();
			int ret = -1;
			// Email accounts log in with the password alone; any other input goes to phone login
			// with the code field, which is empty text when the row was never shown.
			if(StringUtils.isEmail(uid)){
				ret = HBApiClient.loginEmail(meidcode, uid, pw);
				if(ret == 0){
					// User state is filled and saved only on success. The email path also calls
					// getHBProducts, which the phone path does not.
					HBUserState.get().login();
					HBUserState.get().meidcode = Start.getInstance().getIMEI();
					HBUserState.get().email= uid;
					HBUserState.get().username= uid;
					HBUserState.get().pwd= pw;
					((AppContext) getApplication()).saveUserState();
					((AppContext) getApplication()).getHBProducts();

					((AppContext) getApplication()).getAccountMapList(true);
					YJFileHandle.getInstance().load();	
				}
				
			}else{
				ret = HBApiClient.loginPhone(meidcode, uid, pw,code);
				if (ret == 0||ret ==43) {
					HBUserState.get().login();
					HBUserState.get().meidcode = Start.getInstance().getIMEI();
					HBUserState.get().phone= uid;
					HBUserState.get().username= uid;
					HBUserState.get().pwd= pw;
					((AppContext) getApplication()).saveUserState();
					((AppContext) getApplication()).getAccountMapList(true);
					YJFileHandle.getInstance().load();
					// 43 also counts as a successful phone login
					ret = 0;
				}
			}
			// Example: a server result of 44 becomes -4 and brings up the code row, 47 becomes -5,
			// and an unlisted value such as 50 becomes -1.
			if (ret == 0) {
				return 0;
			} else if(ret == 91 || ret == 46) {
				return -2;
			}else if(ret == 41 || ret == 42|| ret == 92) {
				return -3;
			}else if(ret == 44 || ret == 45|| ret == 33){
				return -4;
			}else if(ret == 47){
				return -5;
			}else {
				return -1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			if (result == 0) {
				String uid = mEditId.getText().toString();
				// The account is saved under "uid_id" whatever the checkbox state, so the next
				// visit can prefill it.
				PrefsHelper.get().saveString(
						getApplicationContext(),
						"uid_id",
						uid);

				String pw = mEditPw.getText().toString();
				// Only the output of ApiClient.encryptPW is stored, never the raw text from the
				// field, and only when remember-password is ticked; otherwise it is cleared.
				pw = mRememberPW.isChecked() ? ApiClient.encryptPW(pw) : "";//加密pw
				PrefsHelper.get().saveString(
						getApplicationContext(),
						"uid_pwd",
						pw);

				goToUserCenter();
			} else if (result == -2) {
				alertErr(getString(R.string.account_forbidden));
				goToLogin();
			} else if (result == -3) {
				alertErr("登录失败,请确认您的账号和密码输入正确");
			}else if (result == -4) {
				// The handler applies code mode later on the main thread, after this method
				// returns.
				mHandler.sendEmptyMessage(897);
				alertErr("设备需要绑定,请填写短信验证码");
			}
			else if (result == -5) {
				alertErr("短信验证码验证失败");
			}else {
				alertErr("登录失败,请确认再试");
			}

			super.onPostExecute(result);
		}
	}

	public void goToLogin() {
		launch(this);
		finish();
	}

	public void onFindPW(View v) {
		String uid = mEditId.getText().toString();
		if (uid.length() == 0) {
			alertErr("账号不能为空");
			return;
		}
		// Only phone numbers open the reset screen; a valid email gets a toast saying email reset
		// is not supported yet.
		if(!StringUtils.isEmail(uid) && !StringUtils.isPhone(uid)){
			alertErr("账号格式不正确，请填写正确的手机号或电子邮箱地址");
		}else if(StringUtils.isPhone(uid)){
			ResetPasswordActivity.launch(this, uid);
		}else{
			alertErr("邮箱重置暂不支持");
		}
		
	}
	public class ForgetPwdTask extends AsyncTask<Void, Integer, Boolean> {

		protected void onPreExecute() {
			// Show loading dialog 显示动画
			super.onPreExecute();
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(VIPLoginActivity.this, "找回密码",
					"正在发送请求...");

		}

		@Override
		protected Boolean doInBackground(Void... param) {
			String uid = mEditId.getText().toString();

			// forgetPwd runs on the background thread; its boolean picks between the reset-link
			// toast and the failure toast in onPostExecute.
			boolean ret = ApiClient.forgetPwd(
					(AppContext) getApplicationContext(), uid);
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			if(result){
				String uid = mEditId.getText().toString();
				alertErr("账号：" + uid + "的重置链接已发送到您的注册邮箱，"
						+ "请登录您的邮箱来重置密码");
			}else{
				alertErr("找回失败，请确认账号是否正确");
			}
			
			super.onPostExecute(result);
		}
	}
	public void goToUserCenter() {
		VIPUserCenterActivity.launch(this);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a launched screen returns result code 211, this screen closes as well; any other
		// code leaves it open.
		if (resultCode == 211) {
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	};
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
