/*
 * Screen for resetting a password with an SMS code. The phone field may be prefilled from the
 * "phone" extra. onGetSMSCode requests a code on a worker thread and reports the outcome through
 * mHandler, and onReset sends the phone and code through ResetPWTask. Success finishes the screen,
 * while failures only show toasts.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.hbapi.HBApiClient;
import com.dordero.naviframe.Start;
import com.dordero.util.StringUtils;
import com.dordero.view.CountDownText;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class ResetPasswordActivity extends BaseActivity {

	ProgressDialog mPB;
	CountDownText mCountDownText;

	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null before that.
	 */
	@ViewInject(R.id.viplogin_id) EditText mEditId;
	@ViewInject(R.id.resetpwd_smscode) EditText mSMSCode;
	@ViewInject(R.id.resetpassword_pw) EditText mEditPw;
	@ViewInject(R.id.resetpassword_confirm_pw) EditText mEditConfirmPw;
	@ViewInject(R.id.resetpwd_get_smscode) TextView mGetSMSCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        // Must run after setContentView so that the annotated ids resolve against this layout.
        ViewUtils.inject(this); //注入view和事件

        Bundle extras = getIntent().getExtras();
        if( extras != null ) {
        	String phone = extras.getString("phone");
        	mEditId.setText(phone);
        }

        mCountDownText = new CountDownText();
        // The countdown is bound to mGetSMSCode; it is started in onGetSMSCode and cancelled in
        // mHandler when the request fails.
        mCountDownText.init(this, mGetSMSCode);

    }

    public static void launch(Activity context, String phone) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("phone", phone);
        // Request code 1 is what the caller receives in its onActivityResult.
        context.startActivityForResult(intent, 1);
    }

    public void onGetSMSCode(View v) {
    	mSMSCode.requestFocus();

        final String uid = mEditId.getText().toString();
        if( ! StringUtils.isPhone(uid) ) {
        	alertErr("手机号码格式不正确");
        	return;
        }

        // The countdown starts before the request is sent, so it runs even when the request later
        // fails; message 899 stops it.
        mCountDownText.start();

		new Thread(new Runnable() {

			@Override
			public void run() {
				int ret = HBApiClient.requestSMSCode(Start.getInstance().getIMEI(), uid);

				// Results are turned into messages so the toasts run on the main thread: 0 sends
				// 898, 48 sends 895, and any other value sends 899.
				if (ret == 0)
					mHandler.sendEmptyMessage(898);
				else if(ret == 48)
					mHandler.sendEmptyMessage(895);
				else 
					mHandler.sendEmptyMessage(899);

			}
		}).start();
    }

	// 处理请求验证码的结果
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 898) {
				alertErr("短信已发送");
			} else if(msg.what == 899)
			{
				// cancel alone only stops the timer, so onFinish is called directly to run its
				// finish step at once.
				mCountDownText.cancel();
				mCountDownText.onFinish();
				
				alertErr("短信请求失败");
			} else if( msg.what == 895 )
			{
				alertErr("今日短信发送已超上限");
			}
			super.handleMessage(msg);
		}
	};


    public void onBack(View v) {
        finish();
    }

    void alertErr(String err) {
	    Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }

    public void onReset(View v) {

    	String phone = mEditId.getText().toString();
    	if( ! StringUtils.isPhone(phone) ) {
        	alertErr("手机号码不正确");
        	return;
    	}

    	String code = mSMSCode.getText().toString();
    	// Only emptiness is checked here; the server decides whether the code is valid.
    	if( code.length() == 0 ) {
            alertErr("请先输入验证码");
            return;
    	}

        // The password fields are not read; doInBackground sends only the phone and the code.
        new ResetPWTask().execute((Void)null);

    }

    public class ResetPWTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			if ( mPB != null ) {
				mPB.cancel();
				mPB = null;
			}
			
			mPB = ProgressDialog.show(ResetPasswordActivity.this, "正在重置密码", "重置中...");
		}
		
		@Override
		protected Integer doInBackground(Void... params) {

	    	// The fields are read again when the task runs, so any edits made after the click are
	    	// what gets sent.
	    	String phone = mEditId.getText().toString();
	    	String code = mSMSCode.getText().toString();
	    	
            int ret = HBApiClient.resetPassword(Start.getInstance().getIMEI(), phone, code);
            return ret;
		}
		
		@Override
		protected void onPostExecute(Integer result) {

			if ( mPB != null ) {
				mPB.cancel();
				mPB = null;
			}

			// Any nonzero result leads to the same failure toast.
			if (result == 0) {
				String err = "密码已重置,新密码为您手机号的后6位";
				Toast.makeText(ResetPasswordActivity.this, err, Toast.LENGTH_LONG).show();

				finish();

			} else {
				alertErr("重置失败");
			}
			
			super.onPostExecute(result);
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// MobclickAgent.onResume and onPause are paired in the matching lifecycle methods, so each
    	// period on screen is recorded as one session.
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
