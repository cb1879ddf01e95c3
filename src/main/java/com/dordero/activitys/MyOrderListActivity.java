/*
 * Shows the current user's orders, loaded from the API by a background task when the screen opens,
 * and lets the user view an order's details or pay again. GetMyOrderListTask stores the response
 * in mMyOrderList, then updateList rebuilds the adapter and switches between the list and the
 * empty-info view. RePayOrder picks one of two pay API calls depending on whether the order has an
 * hbPid, stores the returned URL and opens the payment page. It also sets isFlagPay, so the next
 * onResume reloads the list. Both tasks share the progress dialog field mPB, and each cancels any
 * open dialog before showing its own.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.ListMyOrderAdapter;
import com.dordero.api.ApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.MyOrder;
import com.dordero.model.MyOrderList;
import com.dordero.model.UserAccount;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MyOrderListActivity extends BaseActivity {

	MyOrderList mMyOrderList = null;
	ListMyOrderAdapter mAdapter;
	@ViewInject(R.id.myorderlist_info) TextView mInfo;
	@ViewInject(R.id.myorderlist_account) TextView mAccount;

	@ViewInject(R.id.listview) ListView mListview;

	ProgressDialog mPB = null;
	String mPayUrl = null;
	boolean isFlagPay = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_myorderlist);
        ViewUtils.inject(this);


		// Registered users do not see the account line; other users see their system account name.
		if( HBUserState.get().isRegisterUser() ){
			mAccount.setVisibility( View.GONE );
		}else{
			String info = "系统账号:" + HBUserState.get().getUserName();
			mAccount.setText(info);

		}
		// The list stays empty until the task's onPostExecute calls updateList.
		new GetMyOrderListTask().execute((Void) null);

    }
    
    public static void launch(Activity context){
    	Intent intent = new Intent(context, MyOrderListActivity.class);
    	// Started for a result with request code 1.
    	context.startActivityForResult(intent, 1);
    }
    
    public void onBack(View v){
    	finish();
    }
    
    void alertErr(String err){
    	Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
    }
    
    //异步
    public class GetMyOrderListTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			//获取用户的session id
			String session_id = UserAccount.getAccount().getSessionId();
			AppContext appContext = (AppContext) MyOrderListActivity.this.getApplication();
			appContext.getAccountMapList(true);
			// A null result means the fetch failed; onPostExecute checks this on the main thread.
			mMyOrderList = ApiClient.getMyOrderList((AppContext)(MyOrderListActivity.this.getApplication()), session_id);
			return null;
		}

		@Override
		protected void onPreExecute() {
			if( mPB != null ){
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(MyOrderListActivity.this, "获取订单", "正在获取...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if( mPB != null ){
				mPB.cancel();
				mPB = null;
			}
			
			// After a failure, the toast is shown but updateList still runs; it returns at once on
			// null and leaves the views as they were.
			if( mMyOrderList == null ){
				alertErr("获取订单失败，请重试");
			}

			updateList();
			super.onPostExecute(result);
		}
    }
    
    public void updateList(){
    	if( mMyOrderList == null ) return;
    	
    	// Captured so item clicks index the same list the adapter shows, even if a later load
    	// replaces mMyOrderList.
    	final MyOrderList list = mMyOrderList;
    	mAdapter = new ListMyOrderAdapter(MyOrderListActivity.this, mMyOrderList);
    	
    	mAdapter.setPayListener(new ListMyOrderAdapter.PayListener() {
			@Override
			public void pay(String orderId, String hbPid) {
				//支付
        		new RePayOrder().execute(orderId, hbPid);
			}
		});
    	mListview.setAdapter(mAdapter);
    	
    	//这里接收点击事件
    	mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取点击项，并显示对应的详情
				MyOrder order = list.getMyOrders().get(position);
				
				showOrderDetail(order);
			}
		});
    	
    	// An empty list shows the info text in place of the list view.
    	if( mMyOrderList.getMyOrders().size() == 0){
    		mInfo.setVisibility(View.VISIBLE);
    		mListview.setVisibility(View.GONE);
    	}else{
    		mInfo.setVisibility(View.GONE);
    		mListview.setVisibility(View.VISIBLE);
    	}
    }
    
    //显示订单详情
    protected void showOrderDetail(MyOrder order ){
    	// Stat 0 shows unpaid, 1 or 2 shows paid, and any other value keeps the confirming text;
    	// for example, stat 3 shows "订单确认中".
    	int ss = order.getStat();
    	String state = "订单确认中";
    	if( ss == 0 ){
    		state = "未支付";
    	}else if( ss == 1 || ss == 2 ){
    		state = "支付已成功";
    	}
    	//增加客服热线
    	String tip = "如有疑问，可联系客服！\n"
    			+ "客服电话：4001234567";
    	// The seven placeholders are filled in argument order, and the support tip comes last
    	// after a blank line.
    	String s = String.format("订单编号：%s\n订单内容：%s\n下单时间：%s\n支付时间：%s\n使用期限：%s\n订单状态：%s\n\n%s", 
    			order.getOrderId(), order.getName(), order.getCreateAt(), order.getPayAt(), order.getMonth(), state, tip);
    	new AlertDialog.Builder(MyOrderListActivity.this).setTitle("订单详情").setMessage(s).setPositiveButton("确认", null).show();
    }

   //重新支付订单 
    public class RePayOrder extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if( mPB != null ){
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(MyOrderListActivity.this, "正在准备支付", "准备中...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			UserAccount account = UserAccount.getAccount();
			String session_id = account.getSessionId();
			// params[0] is the order id and params[1] the hbPid, matching the execute call in the
			// pay listener. For example, ("123", "") has an empty hbPid and goes to payOrder.
			String oid = params[0];
			String hbPid = params[1];
			
			if( hbPid != null && hbPid.length() > 0 ){
				mPayUrl = ApiClient.payHbOrder((AppContext)(MyOrderListActivity.this.getApplication()), session_id, oid);
			} else{
				mPayUrl = ApiClient.payOrder((AppContext)(MyOrderListActivity.this.getApplication()), session_id, oid);
			}
			
			// Only two outcomes exist: -2 when no pay URL came back, 1 otherwise; onPostExecute
			// handles exactly these.
			return mPayUrl == null ? -2 : 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if( mPB != null ){
				mPB.cancel();
				mPB = null;
			}

			if( result == -2){
				alertErr("准备支付错误,请稍后再试!");
			}else if( result == 1){
				//成功,跳转到支付页面
				isFlagPay = true;
				PayWebActivity.launch(MyOrderListActivity.this, mPayUrl);
			}
			super.onPostExecute(result);
		}
    	
    }
    
	@Override
	protected void onResume() {
		//从支付页面返回后，刷新订单列表
		if( isFlagPay ){
			isFlagPay = false;
			new GetMyOrderListTask().execute((Void) null);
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
