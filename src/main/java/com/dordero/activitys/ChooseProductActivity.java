/*
 * Lists the products of one country's package and buys the one the user picks. The "country" extra
 * selects a PackageMap from PackageMapList. A row click and the adapter's buy callback both start
 * BuyProductMap, which creates an order and then asks for a payment URL on a background thread. On
 * success it opens PayWebActivity and sets isFlagPay, so the next onResume opens
 * VIPUserCenterActivity. A progress dialog held in mPB covers each purchase, and cancelling that
 * dialog cancels the task.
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

import com.dordero.adapters.ListProductAdapter;
import com.dordero.api.ApiClient;
import com.dordero.model.PackageMap;
import com.dordero.model.PackageMapList;
import com.dordero.model.ProductMap;
import com.dordero.model.UserAccount;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class ChooseProductActivity extends BaseActivity {

	/**
	 * Package for the country passed in. It stays null when there are no extras or the country has
	 * no package; then the list gets no adapter and bookOrder returns at once.
	 */
	PackageMap mPack;
	@ViewInject(R.id.listview)
	ListView mListview;
	ListProductAdapter mAdapter;

	/**
	 * Progress dialog shared by task runs; a new run cancels any dialog a previous run left open.
	 */
	ProgressDialog mPB;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
	 */
	String mPayUrl;

	/**
	 * Set only after the payment page is launched; onResume consumes it once.
	 */
	boolean isFlagPay = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderlist);
		// The order-list layout is reused here, so its account label is hidden; the null check
		// skips hiding when the id is not found.
		TextView hideAcc = (TextView) findViewById(R.id.myorderlist_account);
		if (hideAcc != null)
			hideAcc.setVisibility(View.GONE);
		ViewUtils.inject(this);

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			String country = bundle.getString("country");
			mPack = PackageMapList.get().getCountryPack(country);
			if (mPack != null && mPack.getProducts() != null) {
				TextView title = (TextView) findViewById(R.id.title);
				title.setText(mPack.getName());
				mAdapter = new ListProductAdapter(this, mPack);
				mAdapter.setListener(new ListProductAdapter.BuyMapListener() {
					@Override
					public void buy(ProductMap pm) {
						new BuyProductMap().execute(pm);
					}
				});
				mListview.setAdapter(mAdapter);
				mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						bookOrder(position);
					}
				});
			}
		}
	}

	/**
	 * Maps a list row to a product. Positions outside the product list are ignored: with 3
	 * products, position 3 returns without buying.
	 */
	protected void bookOrder(int position) {
		if (mPack == null) {
			return;
		}
		if (position < 0 || position >= mPack.getProducts().size()) {
			return;
		}
		ProductMap pm = mPack.getProducts().get(position);
		new BuyProductMap().execute(pm);
	}

	/**
	 * Request code 1; the country name travels as the "country" extra that onCreate reads.
	 */
	public static void launch(Activity context, String country) {
		Intent intent = new Intent(context, ChooseProductActivity.class);
		intent.putExtra("country", country);
		context.startActivityForResult(intent, 1);
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Result codes: 1 means a payment URL is in mPayUrl, -1 means the order id came back empty,
	 * and -2 means no payment URL was returned. Every path in doInBackground sets one of these
	 * three.
	 */
	public class BuyProductMap extends AsyncTask<ProductMap, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(ChooseProductActivity.this, "正在准备购买",
					"准备中...");
			mPB.setCancelable(true);
			// Cancelling the dialog calls cancel(true) on the task, so onPostExecute does not run
			// and no payment page opens.
			mPB.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		/**
		 * Uses the account's session id to create an order for one unit of the product, then pays
		 * that order id.
		 */
		@Override
		protected Integer doInBackground(ProductMap... params) {
			int result = 0;
			UserAccount account = UserAccount.getAccount();
			String session_id = account.getSessionId();
			ProductMap pm = params[0];
			int pid = pm.getPid();
			String desc = pm.getDesc();
			String oid = ApiClient.createOrder(
					(AppContext) ChooseProductActivity.this.getApplication(),
					session_id, pid, 1, desc);
			if (oid.length() == 0) {
				result = -1;
			} else {
				String hbPid = pm.getHbpid();
				// A product with a non-empty hbpid is paid through payHbOrder; any other product
				// goes through payOrder.
				if (hbPid.length() > 0) {
					mPayUrl = ApiClient
							.payHbOrder(
									(AppContext) ChooseProductActivity.this
											.getApplication(), session_id, oid);
					if (mPayUrl == null) {
						result = -2;
					} else {
						result = 1;
					}
				} else {
					mPayUrl = ApiClient
							.payOrder(
									(AppContext) ChooseProductActivity.this
											.getApplication(), session_id, oid);
					if (mPayUrl == null) {
						result = -2;
					} else {
						result = 1;
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mPB != null) {
				// The listener is removed first so that closing the dialog here does not call
				// cancel on the finished task.
				mPB.setOnCancelListener(null);
				mPB.cancel();
				mPB = null;
			}
			if (result == -1) {
				alertErr("创建订单失败,请稍后再试!");
			} else if (result == -2) {
				alertErr("购买失败,请稍后再试!");
			} else if (result == 1) {
				// The flag is set before launching so that returning from the payment page leads
				// on to the VIP center.
				isFlagPay = true;
				PayWebActivity.launch(ChooseProductActivity.this, mPayUrl);
			}
			super.onPostExecute(result);
		}
	}

	void alertErr(String err) {
		Toast.makeText(ChooseProductActivity.this, err, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		// The flag is cleared before the launch, so the VIP center opens only on the first resume
		// after a payment page.
		if (isFlagPay) {
			isFlagPay = false;
			VIPUserCenterActivity.launch(ChooseProductActivity.this);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
