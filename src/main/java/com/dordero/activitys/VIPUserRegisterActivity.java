/*
 * Runs account registration with either a phone number plus SMS code or, after switching modes, an
 * email address. setEmailMode flips the shared EMAIL_MODE flag and the visible rows; onRegister,
 * onBack and RegisterAccountTask all read that flag. onGetSMSCode requests a code on a plain
 * thread and reports back through mHandler. onRegister validates the form, then
 * RegisterAccountTask registers in the background, fills HBUserState and loads the user's data. On
 * success, onPostExecute saves the credentials to preferences and hands over to the user center.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.api.ApiClient;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBMobileInfo;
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

public class VIPUserRegisterActivity extends BaseActivity
{
    @ViewInject(R.id.registeruser_id_title)
    TextView mTitleId;
    @ViewInject(R.id.registeruser_pw_title)
    TextView mTitlePW;
    @ViewInject(R.id.registeruser_confirm_pw_title)
    TextView mTitleConfirmPW;

    @ViewInject(R.id.registeruser_id)
    EditText mEditId;
    @ViewInject(R.id.registeruser_pw)
    EditText mEditPw;
    @ViewInject(R.id.registeruser_confirm_pw)
    EditText mEditConfirmPw;

    /**
     * The task sends this field's text as the SMS verification code, and onRegister only requires
     * it to be non-empty in phone mode.
     */
    @ViewInject(R.id.registeruser_phone)
    EditText mEditPhone;
    @ViewInject(R.id.registeruser_get_smscode)
    TextView mGetSMSCode;
    /**
     * Bound to mGetSMSCode in onCreate, started in onGetSMSCode and stopped by mHandler when the
     * request fails.
     */
    CountDownText mCountDownText;

    @ViewInject(R.id.registeruser_emailregister)
    TextView mEmailMode;

    @ViewInject(R.id.getsmscode_layout)
    LinearLayout mSMSCodeLayout;

    @ViewInject(R.id.getsmscode_title)
    TextView mGetSMSCodeTitle;

    /**
     * Registration progress dialog; RegisterAccountTask creates it in onPreExecute and cancels and
     * clears it in onPostExecute.
     */
    ProgressDialog mPB;
    public static void launch(Activity context)
    {
    	Intent intent = new Intent(context,VIPUserRegisterActivity.class);
        // Request code 1; goToUserCenter answers with result 211 so the caller can detect a
        // finished registration.
        context.startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        // Must follow setContentView and come before any @ViewInject field is touched; otherwise
        // those fields stay null.
        ViewUtils.inject(this);

        mCountDownText = new CountDownText();
        mCountDownText.init(this, mGetSMSCode);

        // The red asterisk marks each required field.
        mTitleId.setText(Html.fromHtml("账号" + "<font color=#ff0000>*</font>"));
        mTitlePW.setText(Html.fromHtml("密码" + "<font color=#ff0000>*</font>"));
        mTitleConfirmPW.setText(Html.fromHtml("确认密码" + "<font color=#ff0000>*</font>"));
        mGetSMSCodeTitle.setText(Html.fromHtml("短信验证码" + "<font color=#ff0000>*</font>"));

        // Prefills the account with this device's phone number when one is known, moving focus to
        // the password.
        if(HBMobileInfo.get().isValid())
        {
            mEditId.setText(HBMobileInfo.get().phone);
            mEditPw.requestFocus();
        }

        // Starts in phone mode, which shows the SMS row and the email switch because isPhoneOwner
        // returns false.
        setEmailMode(false);
    }

    /**
     * Returns false, so every phone-owner branch (hidden SMS row, skipped code check, replacement
     * code) is not taken.
     */
    private boolean isPhoneOwner()
    {
        return false;
    }

    /**
     * Single mode flag, changed only through setEmailMode.
     */
    private boolean EMAIL_MODE = false;
    private void setEmailMode(boolean bval)
    {
        EMAIL_MODE = bval;
        if(bval)
        {
            mEmailMode.setVisibility(View.GONE);
            mSMSCodeLayout.setVisibility(View.GONE);
            mEditId.setHint(R.string.registeruser_email_hint);
        }
        else
        {
            if(isPhoneOwner())
            {
                mEmailMode.setVisibility(View.GONE);
                mSMSCodeLayout.setVisibility(View.GONE);
            }
            else
            {
                mEmailMode.setVisibility(View.VISIBLE);
                mSMSCodeLayout.setVisibility(View.VISIBLE);
            }

            mEditId.setHint(R.string.registeruser_phone_hint);
        }
    }

    private boolean isEmailMode()
    {
        return EMAIL_MODE;
    }

    /**
     * In email mode, Back returns to phone mode instead of closing the screen.
     */
    public void onBack(View v)
    {
        if(isEmailMode())
        {
            setEmailMode(false);
        }
        else
        {
        	finish();
        }
    }

    void alertErr(String err)
    {
    	Toast.makeText(this, err,Toast.LENGTH_SHORT).show();
    }

    public void onEmailRegister(View v)
    {
        setEmailMode(true);
    }

    /**
     * Checks the account field, not the code field, as a phone number. The countdown starts before
     * the blocking request, and results go through mHandler because toasts and view changes must
     * run on the UI thread.
     */
    public void onGetSMSCode(View v)
    {
        mEditPhone.requestFocus();

        final String uid = mEditId.getText().toString();
        if(!StringUtils.isPhone(uid))
        {
            alertErr("手机号码格式不正确");
            return;
        }

        mCountDownText.start();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int code = HBApiClient.requestSMSCodeRegister(Start.getInstance()
                        .getIMEI(), uid);

                // 0 posts 898 (sent), 48 posts 895 (daily limit) and any other value posts 899,
                // the failure path.
                if (code == 0)
                {
                    mHandler.sendEmptyMessage(898);
                } else
                {
                    // daily SMS limit reached
                    if(code == 48)
                    {
                        mHandler.sendEmptyMessage(895);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(899);
                    }
                }
            }
        }).start();
    }

    /**
     * Checks run in order: network, account format for the current mode, password length, exact
     * confirmation match, then SMS code presence. The first failure shows a toast and returns.
     */
    public void onRegister(View v)
    {
        if(!Utils.isNetConnected(this))
        {
            alertErr("您的网络未开启，请先开启网络");
            return;
        }

        String uid = mEditId.getText().toString();
        if (isEmailMode())
        {
            if(!StringUtils.isEmail(uid))
            {
                alertErr("邮箱格式不正确");
                return;
            }
        }
        else
        {
            if(!StringUtils.isPhone(uid))
            {
                alertErr("手机号码格式不正确");
                return;
            }
        }

        String pw = mEditPw.getText().toString();
        // Accepts 6 to 16 characters inclusive: 5 is rejected, 16 passes.
        if(pw.length() <6 || pw.length() >16)
        {
            alertErr("密码长度不正确");
            return;
        }

        String cPw = mEditConfirmPw.getText().toString();
        // compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
        // match.
        if(pw.compareTo(cPw) != 0)
        {
            alertErr("密码确认不正确");
            return;
        }

        boolean isNeedSMS = true;
        if(isEmailMode())
        {
            isNeedSMS = false;
        }
        else
        {
            if(isPhoneOwner())
            {
                isNeedSMS = false;
            }
            else
            {
                // If the SMS row is hidden in phone mode, setEmailMode(false) shows it again
                // before asking for the code.
                if(mSMSCodeLayout.getVisibility() != View.VISIBLE)
                {
                    setEmailMode(false);
                    alertErr("非本机手机号注册需要输入短信验证码");
                    return;
                }
            }
        }
        if(isNeedSMS)
        {
            String phone = mEditPhone.getText().toString();
            if(phone.length() ==0)
            {
                alertErr("请输入验证码");
                return;
            }
        }

        // The task reads the fields again on its own thread rather than receiving them as
        // arguments.
        new RegisterAccountTask().execute((Void) null);
    }

    /**
     * Returns 1 on success, -2 for a wrong SMS code (server code -47) and -1 for any other
     * failure.
     */
    public class RegisterAccountTask extends AsyncTask<Void, Integer, Integer>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // Cancels a dialog left by an earlier run so that dialogs do not stack.
            if(mPB != null)
            {
                mPB.cancel();
                mPB = null;
            }
            mPB = ProgressDialog.show(VIPUserRegisterActivity.this, "正在注册", "注册中...");
        }

        @Override
        protected Integer doInBackground(Void... param)
        {
            String imei = Start.getInstance().getIMEI();
            String uid = mEditId.getText().toString();
            String pwd = mEditPw.getText().toString();
            String code = mEditPhone.getText().toString();

            int ret;
            if(isEmailMode())
            {
                ret = HBApiClient.registerEmail(imei, uid, pwd);
            }
            else
            {
                // An empty code is replaced only for phone owners; since isPhoneOwner returns
                // false, it is sent as is.
                if(code == null || code.length()==0)
                {
                    if(isPhoneOwner())
                    {
                        code = "youyuantest";
                    }
                }
                ret = HBApiClient.register(imei, uid, pwd, code);
            }

            int cmd = 0;
            if (ret == 0)
            {
                // Builds the local session before the UI is touched: login, IMEI, email or phone
                // depending on mode, username and password. It then saves the state and loads the
                // account list and orders, all on the background thread.
                HBUserState.get().login();
                HBUserState.get().meidcode = Start.getInstance().getIMEI();
                if(isEmailMode())
                {
                    HBUserState.get().email = uid;
                } else
                {
                    HBUserState.get().phone = uid;
                }
                HBUserState.get().username = uid;
                HBUserState.get().pwd = pwd;
                ((AppContext) getApplication()).saveUserState();
                ((AppContext) getApplication()).getAccountMapList(true);
                ((AppContext) getApplication()).searchMyOrder();
                YJFileHandle.getInstance().load(); // the new user's notes, as login loads them
                cmd = 1;
            } else
            {
                // wrong SMS verification code
                if (ret == -47)
                {
                    cmd = -2;
                } else
                {
                    cmd = -1;
                }
            }
            return cmd;
        }

        @Override
        protected void onPostExecute(final Integer result)
        {
            if(mPB != null)
            {
                mPB.cancel();
                mPB = null;
            }

            // result unboxes from Integer; the task always returns a non-null value.
            if (result == 1)
            {
                String uid = mEditId.getText().toString();
                // Saves the account under "uid_id" and the password, passed through
                // ApiClient.encryptPW, under "uid_pwd".
                PrefsHelper.get().saveString(getApplicationContext(), "uid_id", uid);

                String pw = mEditPw.getText().toString();
                pw = ApiClient.encryptPW(pw);
                PrefsHelper.get().saveString(getApplicationContext(), "uid_pwd", pw);

                goToUserCenter();
                alertErr("注册已成功");
            } else
            {
                if(result == -2)
                {
                    alertErr("短信验证码错误");
                }
                else
                {
                    alertErr("注册失败,账号可能已注册,请确认后再试");
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Opens the user center, sets result 211 for the activity that called launch, then closes
     * registration.
     */
    public void goToUserCenter()
    {
        VIPUserCenterActivity.launch(this);
        setResult(211);
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Umeng analytics session start, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Created on the main thread, so it runs the SMS results posted by the worker thread there.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {

            if (msg.what == 898)
            {
                alertErr("短信已发送");
            } else if(msg.what == 895)
            {
                alertErr("今日短信发送已超上限");
            }
            else
            {
                // Stops the countdown started in onGetSMSCode and runs its finish handling right
                // away, so the code can be requested again.
                mCountDownText.cancel();
                mCountDownText.onFinish();
                alertErr("短信请求失败");
            }

            super.handleMessage(msg);
        }
    };

}
