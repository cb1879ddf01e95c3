/*
 * Shows the user's monthly subscription and runs its cancellation. The order number and price come
 * from the Intent built by launch; onUnSubscribe hands the order number to UnSubscribeTask, which
 * calls the unsubscribe API off the main thread, refreshes the app's order and account data, and
 * on success returns 11111 to the caller and finishes.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.hbapi.HBApiClient;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class MySubscribeActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView mTitle;
	@ViewInject(R.id.mysubscribe_info)
	TextView mInfo;
	
	
	ProgressDialog mPB;

	private String mOrderno="";

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mysubscribe);
		ViewUtils.inject(this);
		
		double price = 99;
		Bundle b = getIntent().getExtras();
		// Without extras a toast is shown and finish is requested, but onCreate still runs on and
		// fills the text with the default price of 99.
		if ( b==null){
			alertErr("参数错误");
			onBack(null);
		}else{
			mOrderno = b.getString("orderno");
			price = b.getDouble("price");
		}
		
		mTitle.setText("我的订购");
		// The price is cast to int for %d, so a price of 99.9 is shown as 99.
		String info = String.format("你已订购远游导航包月业务，感谢您的使用。\t\n资费：%d元/月\n\n详询：4001234567",(int)price);
		mInfo.setText(info);
	}

	void alertErr(String err){
		Toast.makeText(MySubscribeActivity.this, err, Toast.LENGTH_SHORT).show();
	}
	
	public static void launch(Activity activity,String orderno,double price){
		Intent it = new Intent(activity,MySubscribeActivity.class);
		it.putExtra("orderno", orderno);
		it.putExtra("price", price);
		activity.startActivityForResult(it, 1);
	}
	
	public void onUnSubscribe(View v){
		new UnSubscribeTask().execute(mOrderno);
		
	}

	public void onBack(View v) {
		finish();
	}

	public class UnSubscribeTask extends AsyncTask<String, Integer, Integer> // 参数，进度，结果
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancels a dialog left from an earlier run so that only one progress dialog is open
			// at a time.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(MySubscribeActivity.this, "正在退订", "退订中...");
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			String orderno = arg0[0];
			int ret = HBApiClient.UnsubscribeOrder(orderno);

			// An API result of 0 counts as success: after a 2.5 s pause the order and account
			// lists are refreshed before the task reports 1; any other result reports -1.
			if (ret == 0) {
				try {
					Thread.sleep(2500);// 在此停留2500ms，随后才继续向下执行。
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				((AppContext) getApplication()).searchMyOrder();
				((AppContext) getApplication()).getAccountMapList(true);
				return 1;
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			if ( result<0 ){
				alertErr("退订失败,请稍后再试!");
			}else if ( result==1 ){
				alertErr("退订成功");
				unSuscribeSuc();
			}
			
			super.onPostExecute(result);
		}

	}

	void unSuscribeSuc() {
		setResult(11111);
		finish();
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
