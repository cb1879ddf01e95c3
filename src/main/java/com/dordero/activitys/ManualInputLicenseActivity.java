/*
 * Redeems a 16-character license code for the current user and a chosen country or region, running
 * the request on a background task. The selectable countries come from the price center's
 * countries that still need purchase. A countryId passed by the caller fixes the country: the
 * picker is disabled and that id replaces the list choice when the code is submitted. Every launch
 * helper starts this screen for result with request code 1, optionally prefilling the code. Server
 * result 0 leads to a success dialog and then the user center; 36 or 53 means already used, 37
 * means invalid, and anything else is reported as a failure.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.CountryIdList;
import com.besttone.igogo.R;
import com.google.zxing.client.android.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ManualInputLicenseActivity extends BaseActivity {
	EditText mInputCode;
	TextView mCountry;
	
	ProgressDialog mPB;

	/**
	 * Filled in onCreate. onChangeCountry, onSubmit and useQRCode call methods on it without a
	 * null check.
	 */
	ArrayList<CountryIdList.CountryId> mCountryIds = null;
	
	/**
	 * Index into mCountryIds of the chosen country. It starts at 0 and is changed only by
	 * selectCountry.
	 */
	int countryIndex = 0;
	
	/**
	 * Non-null when the caller fixed the country. It then overrides countryIndex at submit time
	 * and blocks onChangeCountry.
	 */
	String defaultCountryId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_input_license);

		mInputCode = (EditText) findViewById(R.id.manualinput_code);
		mCountry = (TextView) findViewById(R.id.manualinput_country);

		final TextView head = (TextView) findViewById(R.id.title);
		head.setText("使用授权码");

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			final String code = extra.getString("code");
			mInputCode.setText(code);
			defaultCountryId = extra.getString("countryId");
		}
		
		mCountryIds = HBPriceCenter.get().getNeedBuyCountry();
		
		// A fixed country shows its name from CountryIdList. Otherwise the first list entry is
		// shown, and the label stays blank if the list is empty.
		if (defaultCountryId != null) {
			mCountry.setText(CountryIdList.get().getCountryName(defaultCountryId));
		} else {
			if (mCountryIds.size() > 0) {
				countryIndex = 0;
				mCountry.setText(mCountryIds.get(countryIndex).name);
			}
		}

	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Request code 1 lets the caller recognise this screen's result in onActivityResult.
	 */
	public static void launchWithCode(Activity content, String code) {
		final Intent intent = new Intent(content,
				ManualInputLicenseActivity.class);
		intent.putExtra("code", code);
		content.startActivityForResult(intent, 1);
	}
	
	public static void launchWithCode(Activity content, String code, String countryId) {
		final Intent intent = new Intent(content,
				ManualInputLicenseActivity.class);
		intent.putExtra("code", code);
		if (countryId != null) {
			intent.putExtra("countryId", countryId);
		}
		content.startActivityForResult(intent, 1);
	}

	public static void launch(Activity content) {
		final Intent intent = new Intent(content,
				ManualInputLicenseActivity.class);
		content.startActivityForResult(intent, 1);
	}
	
	public static void launch(Activity content, String countryId) {
		final Intent intent = new Intent(content,
				ManualInputLicenseActivity.class);
		if (countryId != null) {
			intent.putExtra("countryId", countryId);
		}
		content.startActivityForResult(intent, 1);
	}
	
	/**
	 * With a fixed country the picker never opens.
	 */
	public void onChangeCountry(View v) {
		if (defaultCountryId != null) {
			return;
		}
		
		if (mCountryIds.size() == 0) {
			alertErr("没有可以授权的国家/地区");
			return;
		}
		
		
		// Names are added in list order, so the dialog's which index maps directly onto
		// mCountryIds. The dialog always preselects item 0, not the current countryIndex.
		ArrayList<String> names = new ArrayList<String>();
		for (CountryIdList.CountryId cid : mCountryIds) {
			names.add(cid.name);
		}
		int size = names.size();
		String[] countrys = names.toArray(new String[size]);
		new AlertDialog.Builder(this)
		.setTitle("请选择要授权的国家/地区")
		.setSingleChoiceItems(countrys, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectCountry(which);
				dialog.dismiss();
			}
		}).setPositiveButton("取消", null).show();
	}
	
	protected void selectCountry(int which) {
		countryIndex = which;
		mCountry.setText(mCountryIds.get(countryIndex).name);
	}

	public void onSubmit(View v) {
		// The list must be non-empty even with a fixed country, because useQRCode reads
		// mCountryIds.get(countryIndex) before substituting defaultCountryId.
		if (mCountryIds.size() == 0) {
			alertErr("没有可以授权的国家/地区");
			return;
		}
		
		final String code = mInputCode.getText().toString();
		if (code == null || code.length() == 0) {
			alertErr("请先输入授权码");
			return;
		}

		useQRCode(code);
	}

	public void onScanLicense(View v) {
		// The scanner opens with the same fixed country, so switching between manual entry and
		// scanning keeps it.
		finish();
		CaptureActivity.launch(this, defaultCountryId);
	}

	/**
	 * Despite its name, this shows a plain message dialog and is used for every failure result.
	 */
	void showWait(String err) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage(err)
				.setNegativeButton("确认", null).show();
	}

	/**
	 * Both the confirm button and cancelling the dialog, for example with the back key, lead to
	 * goToUserCenter, so this screen always closes after a success.
	 */
	void showUseQRCodeSuccess() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("授权码使用成功，请在'个人中心'中查看")
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								goToUserCenter();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						goToUserCenter();
					}

				}).show();
	}

	public void goToUserCenter() {
		VIPUserCenterActivity.launch(this);
		finish();
	}

	void alertErr(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	private void useQRCode(String key) {
		// Only the length is checked locally. A 15-character code, for example, is rejected
		// without any request being sent.
		if (key.length() != 16) {
			alertErr("输入的授权码有误");
		} else {
			String cid = mCountryIds.get(countryIndex).id;
			
			if (defaultCountryId != null) {
				cid = defaultCountryId;
			}
			// The order of the key and country id must match param[0] and param[1] in
			// doInBackground.
			String[] params = new String[] { key, cid };
			new UseQRCodeTask().execute(params);
		}
	}

	public class UseQRCodeTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}

			mPB = ProgressDialog.show(ManualInputLicenseActivity.this,
					"使用授权码", "正在授权...");
		}

		@Override
		protected Integer doInBackground(String... param) {
			String key = param[0];
			String country = param[1];

			int ret = HBApiClient.useQRCode(HBUserState.get().getUserName(),
					country, key);
			if (ret == 53) {
				// 53 与 36 一样按授权码已被使用处理
				ret = 36;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			int ret = result;
			// 53 has already been folded into 36 in doInBackground, so only 0, 36 and 37 get
			// specific messages here.
			if (ret == 0) {
				showUseQRCodeSuccess();
			} else if (ret == 36) {
				showWait("授权码已被使用，不能重复使用");
			} else if (ret == 37) {
				showWait("授权码无效，请确认");
			} else {
				showWait("请求失败");
			}
			super.onPostExecute(result);

		}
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
