/*
 * Lets the user pick countries whose maps are given free in a promotion, from a two-column grid of
 * countries still to be bought. The launcher used sets a mode. In mode 0 one tap is appended to
 * the shared static HBApiClient.newAddarea, and a dialog names Taiwan plus that country. In mode 2
 * two taps are joined with "|" into that static field. Confirming in either mode returns result
 * 111. Mode 1 collects two taps in the instance field newAddarea, then calls
 * HBApiClient.addValidarea on a background thread, and the handler passes the returned code to
 * doFinish on the main thread.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.BuyMapAdapter;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.CountryIdList;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BuyAddMapListActivity extends BaseActivity {
	
	/**
	 * Country passed by launch0 or launch2; it is left out of the grid. It stays null when started
	 * by launch1.
	 */
	String _countryId = null;
	/**
	 * 0, 1 or 2, set by the launcher used; any other value falls into the mode 1 branch of
	 * onSelected.
	 */
	int _mode = 0;
	private GridView mGridView;
	/** 更多国家 */
	LinearLayout mMoreCountryLayout;
	/**
	 * Shows the same countrys list that onSelected indexes by position, so both must stay in step.
	 */
	BuyMapAdapter mAdapter;
	//可以选择的国家的数组
	ArrayList<CountryIdList.CountryId>countrys = new ArrayList<CountryIdList.CountryId>();
	/**
	 * Each launcher starts with request code 1, so the caller must handle result 111 or 2012 under
	 * that code.
	 */
	public static void launch0(Activity activity,String countryId) {
		Intent i = new Intent(activity, BuyAddMapListActivity.class);
		i.putExtra("mode", 0);
		i.putExtra("countryId", countryId);
		activity.startActivityForResult(i, 1);
	}
	
	//选择两个国家，活动赠送
	public static void launch2(Activity activity,String countryId) {
		Intent i = new Intent(activity, BuyAddMapListActivity.class);
		i.putExtra("mode", 2);
		i.putExtra("countryId", countryId);
		activity.startActivityForResult(i, 1);
	}	
	

	/**
	 * No countryId extra is sent, so only "twn" is filtered out of the grid.
	 */
	public static void launch1(Activity activity) {
		Intent i = new Intent(activity, BuyAddMapListActivity.class);
		i.putExtra("mode", 1);
		activity.startActivityForResult(i, 1);
	} 
	
	/** 活动赠送选择的国家ID，以“|”分隔 */
	public String newAddarea = null;
	

	
	/**
	 * Compared in doFinish with the value addValidarea returns; any other value only sets the
	 * result.
	 */
	public static final int BUY_ADD_SUCCESS = 0;
	public static final int BUY_ADD_FAILED = -100;
	public static final int BUY_ADD_ERROR = -1;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs doFinish on
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			doFinish(msg.what);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymap);
		((TextView) findViewById(R.id.title)).setText("活动赠送选择地图");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt falls back to 0 when "mode" is absent, so a missing extra behaves as launch0.
			_mode = extras.getInt("mode");
			_countryId = extras.getString("countryId");
		}
		mMoreCountryLayout = (LinearLayout) findViewById(R.id.changecountry_id);
		mMoreCountryLayout.setVisibility(View.GONE);
		mGridView = (GridView) findViewById(R.id.mymap_gridview);
		mGridView.setNumColumns(2);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setVerticalSpacing(dip2px(10));
		mGridView.setHorizontalSpacing(dip2px(10));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				onSelected(position);
			}
		});
		mAdapter = new BuyMapAdapter(this,getResources().getString(R.string.serverurl_countrypng));
		

		ArrayList<CountryIdList.CountryId> needBuyCountrys = HBPriceCenter.get().getNeedBuyCountry2();

		for(CountryIdList.CountryId cid:needBuyCountrys){
			// Both checks ignore case. With ["jpn","TWN","kor"] and _countryId "KOR", only "jpn"
			// is added.
			if(cid.id.compareToIgnoreCase("twn")!=0&&(_countryId==null||cid.id.compareToIgnoreCase(_countryId)!=0))
				countrys.add(cid);
		}
		mAdapter.setData(countrys);
		mGridView.setAdapter(mAdapter);
		
		if (_mode==2){
			// Clears the shared pair so the first tap starts fresh; mode 0 skips this and appends
			// to whatever is already stored.
			HBApiClient.newAddarea = null;
		}
	}

	//选择国家后的处理
	protected void onSelected(int position) {
		String countryId = countrys.get(position).id;
		String countryName = countrys.get(position).name;
		
		if (_mode == 2) {
			// A null value marks the first of two taps. The tile is highlighted, and its name is
			// kept for the confirm message.
			if (HBApiClient.newAddarea == null) {
				HBApiClient.newAddarea = countryId;
				mAdapter.setSelected(position);
				mAdapter.notifyDataSetChanged();
				firstCountryName = countryName;
				Toast.makeText(BuyAddMapListActivity.this, "请再选择1个国家！", Toast.LENGTH_SHORT).show();
				
				
			} else {
				// Second tap, giving for example "jpn|kor". It is copied to the instance field as
				// well.
				HBApiClient.newAddarea = HBApiClient.newAddarea +"|"+ countryId;
				newAddarea = HBApiClient.newAddarea;

				new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_title))
					.setMessage("将赠送"+firstCountryName +"和"+ countryName + "地图")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onDo();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onNotDo();
						}
					}).show();
				
			}
		}
		
		else if (_mode == 0) {
			// Appends without clearing, so earlier values in the static field stay ahead of this
			// id.
			if (HBApiClient.newAddarea == null) {
				HBApiClient.newAddarea = countryId;
			} else
				HBApiClient.newAddarea = HBApiClient.newAddarea + "|" + countryId;
			
			new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_title))
					.setMessage("将赠送台湾和"+countryName +"地图")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onDo();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onNotDo();
						}
					}).show();
		}
		else {
			// Mode 1 keeps the pair only in this activity and leaves the static field untouched.
			if (newAddarea == null) {
				newAddarea = countryId;
				mAdapter.setSelected(position);
				firstCountryName = countryName;
				mAdapter.notifyDataSetChanged();
				Toast.makeText(BuyAddMapListActivity.this, "请再选择1个国家！", Toast.LENGTH_SHORT).show();
			} else {
				newAddarea = newAddarea + "|" + countryId;
				
				new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_title))
					.setMessage("将赠送"+firstCountryName +"和"+ countryName + "地图")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The network call runs off the UI thread; its int result travels as
							// msg.what.
							new Thread() {
								public void run() {
									Message msg = new Message();
									int resultCode = HBApiClient.addValidarea(HBUserState.get().phone, newAddarea);
									msg.what = resultCode;
									handler.sendMessage(msg);
								}
							}.start();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onNotDo();
						}
					}).show();
			}
		}
	}
	/** 第一个选择的国家的名称 */
	String firstCountryName;

	
	protected void onNotDo() {
		finish();
	}

	protected void onDo() {
		// Result 111 tells the caller that a selection was made; the chosen ids stay in
		// HBApiClient.newAddarea.
		setResult(111);
		finish();
	}

	void doFinish(int resultCode) {
		setResult(111);
		// Reset so that after an error, which leaves the activity open, the next tap starts a new
		// pair.
		newAddarea = null;
		if (resultCode == BUY_ADD_SUCCESS) {
			Toast.makeText(this, "赠送地图成功！", Toast.LENGTH_SHORT).show();
			finish();
		} else if (BUY_ADD_FAILED == resultCode) {
			Toast.makeText(this, "赠送地图不成功！", Toast.LENGTH_SHORT).show();
			finish();
		} else if (BUY_ADD_ERROR == resultCode) {
			Toast.makeText(this, "赠送地图操作异常！", Toast.LENGTH_SHORT).show();
		}
	}
	public int dip2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.5, cast to 15.
		return (int) (dpValue * scale + 0.5f);
	}
	

	public void onBack(View V) {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can track this screen's session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 2012 result from a child activity is handed on with its data to this activity's
		// caller.
		if (resultCode == 2012) {
			setResult(2012, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
