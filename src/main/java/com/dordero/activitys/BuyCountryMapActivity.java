/*
 * Shows one row per payment method, turns a tapped row into a price lookup, and then either
 * creates an Alipay order or opens the telecom page. Two fields carry state across the trip to the
 * other activity: mPeroid is the period read in onCreate, and isFlagPay is set just before a
 * payment page opens and is consumed in onResume, which starts GetMyOrderListTask. Both tasks
 * share the single progress dialog mPB, and each one first closes any dialog that is still open.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.BuyCountryMapAdapter;
import com.dordero.adapters.BuyCountryMapAdapter.BuyCountryMapItem;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBPayHelper;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Buys or renews one country's map (extra "countryId"): Alipay through PayWebActivity (price type
 * "2") and, for China Telecom users, the monthly plan through CTCCPayActivity (price type "1").
 * Back from a payment page the purchases are fetched again; only when the server then reports a
 * new period in time for the country does it return 2012 with "countryId".
 */
public class BuyCountryMapActivity extends BaseActivity {

	/**
	 * Never null after onCreate; an intent without the extra leaves it as "".
	 */
	String mCountryId;
	/** The period before paying, to tell a new purchase from an old one. */
	String mPeroid;
	/**
	 * Set only when a payment page is actually opened, so a plain resume does not start a refresh.
	 */
	boolean isFlagPay = false;
	/**
	 * Each task closes this dialog before creating its own, so at most one progress dialog is
	 * kept.
	 */
	ProgressDialog mPB;
	/**
	 * The adapter is given this same list, so a clicked position indexes it directly.
	 */
	ArrayList<BuyCountryMapItem> mItems = new ArrayList<BuyCountryMapItem>();

	public static void launch(Activity activity, String countryId) {
		Intent intent = new Intent(activity, BuyCountryMapActivity.class);
		intent.putExtra("countryId", countryId);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buycountrymap);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			mCountryId = bundle.getString("countryId");
		if (mCountryId == null)
			mCountryId = "";
		// Read before any payment, so an empty period here means a first purchase. The title then
		// uses the purchase wording instead of the renewal wording.
		mPeroid = AccountMapList.get().getPeroid(mCountryId);

		String strT = mPeroid.length() == 0 ? "购买" : "续费";
		((TextView) findViewById(R.id.title)).setText(strT + CountryIdList.get().getCountryName(mCountryId) + "地图");

		BuyCountryMapItem ali = new BuyCountryMapItem();
		ali.imgId = R.drawable.btn_pay_u;
		ali.info = "支付宝支付";
		ali.price = (float) HBPriceCenter.get().getShowPrice(mCountryId);
		ali.payType = 2;
		mItems.add(ali);
		// The monthly row is offered only when the SIM operator is China Telecom, so position 1
		// exists only in that case.
		if (((AppContext) getApplicationContext()).isChinaTelecom()) {
			BuyCountryMapItem ctcc = new BuyCountryMapItem();
			ctcc.imgId = R.drawable.btn_pay_u;
			ctcc.info = "电信包月";
			ctcc.price = (float) HBPriceCenter.get().getSalePrice(mCountryId);
			ctcc.payType = 1;
			mItems.add(ctcc);
		}

		BuyCountryMapAdapter adapter = new BuyCountryMapAdapter(this);
		adapter.setData(mItems);
		ListView listView = (ListView) findViewById(R.id.buycountrymap_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onPay(mItems.get(position));
			}
		});
	}

	protected void onPay(BuyCountryMapItem item) {
		if (Utils.isFastDoubleClick())
			return;
		if (!Utils.isNetConnected(this)) {
			alertErr("网络未连接");
			return;
		}
		if (!HBUserState.get().isValid()) {
			alertErr("为保证您的权益，请先在个人中心登录再购买地图");
			return;
		}
		// payType 2 becomes price type "2" (Alipay) and payType 1 becomes "1" (telecom); a null
		// price means no entry exists for this country and type.
		String type = Integer.toString(item.payType);
		HBPriceCenter.HBItemPrice price = HBPriceCenter.get().getPrice(mCountryId, type, -1.0);
		if (price == null) {
			alertErr("暂无价格信息,请稍后再试!");
			return;
		}
		if (item.payType == 2) {
			// For Alipay, isFlagPay waits until BuyProductMap has a pay URL, so a failed order
			// does not start a refresh.
			new BuyProductMap().execute(price.prodcode);
		} else {
			isFlagPay = true;
			CTCCPayActivity.launch(this, price.prodcode, mCountryId, price.prodMoney);
		}
	}

	void alertErr(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the task starts, so a later resume does not refresh again.
		if (isFlagPay) {
			isFlagPay = false;
			new GetMyOrderListTask().execute((Void) null);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Creates an Alipay order for the product code and opens its pay page.
	 */
	public class BuyProductMap extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(BuyCountryMapActivity.this, "正在准备购买", "准备中...");
			mPB.setCancelable(true);
			mPB.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A task cancelled this way does not run onPostExecute, so no pay page opens.
					BuyProductMap.this.cancel(true);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			String orderno = HBApiClient.createAliOrder(HBUserState.get().getUserName(), params[0], mCountryId);
			// Error answers are short codes ("-1", "47", "68"), as MapManagerActivity reads them.
			if (orderno.length() <= 5)
				return null;
			return HBPayHelper.createPayUrl(orderno);
		}

		@Override
		protected void onPostExecute(String payUrl) {
			if (mPB != null) {
				// Dialog.cancel calls the cancel listener, so the listener is removed first;
				// otherwise closing the dialog here would cancel the task that is just finishing.
				mPB.setOnCancelListener(null);
				mPB.cancel();
				mPB = null;
			}
			if (payUrl == null) {
				alertErr("购买失败,请稍后再试!");
			} else {
				isFlagPay = true;
				PayWebActivity.launch(BuyCountryMapActivity.this, payUrl);
			}
			super.onPostExecute(payUrl);
		}
	}

	/**
	 * Fetches the purchased maps and orders again after a payment page.
	 */
	public class GetMyOrderListTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			// The three-argument show makes a dialog that the user cannot cancel, so the refresh
			// always runs to its end.
			mPB = ProgressDialog.show(BuyCountryMapActivity.this, "更新订购信息", "正在更新...");
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			((AppContext) getApplication()).getAccountMapList(true);
			// -1 when no user is logged in; the toast below then shows but the period check still
			// runs.
			return ((AppContext) getApplication()).searchMyOrder();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			if (result < 0) {
				alertErr("更新失败，请到‘用户中心’中查看订购状态");
			}
			// For example, mPeroid "" before paying and a reported period after it, with the map
			// bought and in time, returns 2012. An unchanged period keeps the screen open.
			String peroid = AccountMapList.get().getPeroid(mCountryId);
			if (AccountMapList.get().isRealBuyed(mCountryId) && AccountMapList.get().isInTime(mCountryId)
					&& !peroid.equals(mPeroid)) {
				Intent data = new Intent();
				data.putExtra("countryId", mCountryId);
				setResult(2012, data);
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
