/*
 * Shows a list of Taiwan snack and food venues from the IPeenDB store, filtered by business
 * district, food type and sort order picked from three lists that open over the results. onCreate
 * binds the views and calls initDB, which prepares the demo or full database, fills the type and
 * sort lists, sets the saved preview position as center and selects the nearby city row before the
 * first query. Type, sort and district picks update the shared fields dt, type and sortBy, then
 * searchIPeenDB closes the pickers and startQuery runs the lookup on a worker thread. The worker
 * posts message 1100 to mHandler, whose finishedSearch closes the progress dialog and binds the
 * results.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.NavFrameSDK.POIDescription;
import com.dordero.adapters.CitysAdapter;
import com.dordero.adapters.CommendCCAdapter;
import com.dordero.model.AccountMapList;
import com.dordero.model.DownTownDB;
import com.dordero.model.DownTownDB.DownTown;
import com.dordero.model.IPeenDB;
import com.dordero.model.IPeenDB.IPeenData;
import com.dordero.model.LonLat;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.IPeenBmpHandle;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommendTWNccActivity extends BaseActivity {

	private Button mBusinessDistrict;
	private Button mAllcctype;
	private Button mSortOrder;
	
	private LinearLayout mCtrlBusinessDistrict;
	private ListView mListViewCity;
	private ListView mListViewBD;
	private ListView mListViewType;
	private ListView mListViewSort;
	
	private ListView mListView;
	private CommendCCAdapter	mListAdapter;
	
	private CitysAdapter mAdapterCity = null;
	private CitysAdapter mAdapterBD = null;
	private CitysAdapter mAdapterType = null;
	private CitysAdapter mAdapterSort = null;
	
	/**
	 * Row data for the picker lists; only the name of each POIDescription is filled here.
	 */
	public List<POIDescription> mSortList = new ArrayList<POIDescription>();
	public List<POIDescription> mTypeList = new ArrayList<POIDescription>();
	public List<POIDescription> mBDList = new ArrayList<POIDescription>();
	
	/**
	 * Position last picked in the city list; 0 is the plain nearby row with no district, which
	 * onBusinessDistrict swaps for row 1 when the district picker opens.
	 */
	int	citySelected = 0;

	/**
	 * Query inputs read by the worker thread in startQuery; dt stays null until a district row is
	 * picked and is reset to null by city row 0.
	 */
	LonLat	center = new LonLat();
	ArrayList<DownTown> dts;
	DownTown dt = null;
	
	/**
	 * Sort code passed to getMeishiByDowntown, equal to the row index in mSortList; it starts at 1
	 * to match the button text set in onCreate. An empty type stands for all types.
	 */
	int	sortBy = 1;
	String	type = "";
	
	private boolean mIsdemo = false;
	ProgressDialog	mPB;
	private ArrayList<IPeenData> mIpdslist;
	/**
	 * Created on the UI thread, so the 1100 message sent by the query worker is handled where
	 * views may be changed.
	 */
	Handler	mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1100){
				finishedSearch();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_commend_twncc);
		// isDemo switches initDB to the small bundled database and makes the three filter buttons
		// show demoTip instead of opening pickers.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsdemo = bundle.getBoolean("isDemo");
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("台湾小吃美食");
		
		mBusinessDistrict = (Button)this.findViewById(R.id.btn_business_district);
		mAllcctype = (Button)this.findViewById(R.id.btn_all_cctype);
		mSortOrder = (Button)this.findViewById(R.id.btn_sort_order);
		mListView = (ListView)this.findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);
		
		mCtrlBusinessDistrict = (LinearLayout)this.findViewById(R.id.ctrl_business_district);
		mListViewCity = (ListView)this.findViewById(R.id.listview_city);
		mListViewBD = (ListView)this.findViewById(R.id.listview_bd);
		mListViewType = (ListView)this.findViewById(R.id.listview_type);
		mListViewSort = (ListView)this.findViewById(R.id.listview_sortorder);
		
		mSortOrder.setText("评价最好");
		
		initDB();
		
	}
	/**
	 * The four fixed rows must stay in the same order as the cases in onClickItemSort, since the
	 * row position becomes sortBy.
	 */
	private void setSortList() {
		mSortList.clear();
		POIDescription sort;
		sort = NavFrameSDK.getInstance().new POIDescription();
		sort.name = "离我最近";
		mSortList.add(sort);
		sort = NavFrameSDK.getInstance().new POIDescription();
		sort.name = "评价最好";
		mSortList.add(sort);
		sort = NavFrameSDK.getInstance().new POIDescription();
		sort.name = "人均最低";
		mSortList.add(sort);
		sort = NavFrameSDK.getInstance().new POIDescription();
		sort.name = "人均最高";
		mSortList.add(sort);
		
		mAdapterSort = new CitysAdapter(this);
		mAdapterSort.setCityDatas(mSortList);
		mListViewSort.setAdapter(mAdapterSort);
		mListViewSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps that Utils.isFastDoubleClick reports as too quick are dropped, so one tap
				// does not start two queries.
				if (!Utils.isFastDoubleClick()) {
					onClickItemSort(position);
				}
			}
		});
	}
	
	/**
	 * Any position outside 0 to 3 falls back to nearest first; every path reruns the query.
	 */
	protected void onClickItemSort(int position) {
		switch (position) {
		case 0:
			sortBy = 0;
			mSortOrder.setText("离我最近");
			break;
		case 1:
			sortBy = 1;
			mSortOrder.setText("评价最好");
			break;
		case 2:
			sortBy = 2;
			mSortOrder.setText("人均最低");
			break;
		case 3:
			sortBy = 3;
			mSortOrder.setText("人均最高");
			break;
		default:
			sortBy = 0;
			mSortOrder.setText("离我最近");
			break;
		}
		searchIPeenDB();
	}
	private void setTypeList() {
		if(mAdapterType == null){
			mAdapterType = new CitysAdapter(this);
		}
		mAdapterType.setCityDatas(mTypeList);
		mListViewType.setAdapter(mAdapterType);
		mListViewType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Utils.isFastDoubleClick()) {
					onClickItemType(position);
				}
			}
		});
	}
	/**
	 * Row 0 is treated as all types whatever its name and clears the filter; other rows filter by
	 * their name. A position outside the list is ignored and runs no query.
	 */
	protected void onClickItemType(int position) {
		if ((position >= 0) && (position < mTypeList.size())) {
			type = "";
			if(position > 0){
				type = mTypeList.get(position).name;
				mAllcctype.setText(type);
			}else{
				mAllcctype.setText("全部类型");
			}
			searchIPeenDB();
		}
	}
	private void setBDList() {
		if(mAdapterBD == null){
			mAdapterBD = new CitysAdapter(this);
		}
		mAdapterBD.setCityDatas(mBDList);
		mListViewBD.setAdapter(mAdapterBD);
		mListViewBD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Utils.isFastDoubleClick()) {
					onClickItemBD(position);
				}
			}
		});
	}
	/**
	 * dt is cleared first, so an invalid position leaves no district selected and runs no query;
	 * mBDList rows line up index for index with dts.
	 */
	protected void onClickItemBD(int position) {
		dt = null;
		if(dts != null && (position >= 0) && (position < dts.size()) ){
			dt = dts.get(position);
			mBusinessDistrict.setText(dt.downtown);
			searchIPeenDB();
		}
	}
	/**
	 * Cities come from Start's shared mTWNP002List and the adapter is built once. Ending with
	 * onClickItemCity(1) fills the district list around center.
	 */
	private void setCityList() {
		if(mAdapterCity == null){
			mAdapterCity = new CitysAdapter(this);
			mAdapterCity.isRevertBk = true;
		}
		mAdapterCity.setCityDatas(Start.getInstance().mTWNP002List);
		mListViewCity.setAdapter(mAdapterCity);
		mListViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!Utils.isFastDoubleClick()) {
					onClickItemCity(position);
				}
			}
		});
		onClickItemCity(1);
	}
	/**
	 * Row 0 drops the district filter and queries at once. Row 1 loads districts near center, and
	 * rows above 1 load that city's districts around its position; both only refill the district
	 * picker and wait for a district tap.
	 */
	protected void onClickItemCity(int position) {
		mAdapterCity.setSelectedPosition(position);
		mAdapterCity.notifyDataSetInvalidated();
		
		citySelected = position;
		if (position != 0) {
			mBDList.clear();
			if(position > 1){
				POIDescription city = Start.getInstance().mTWNP002List.get(position);
				dts = DownTownDB.get().cityDowntown(city.name, (float)city.position.lon, (float)city.position.lat);
			}else if(position == 1){
				dts = DownTownDB.get().nearDowntown((float)center.GetLon(), (float)center.GetLat());
			}
			for(int i=0; i < dts.size(); i++){
				POIDescription data = NavFrameSDK.getInstance().new POIDescription();
				data.name = dts.get(i).downtown;
				mBDList.add(data);
			}
			setBDList();
		} else {
			dts = null;
			dt = null;
			mBusinessDistrict.setText("附近");
			searchIPeenDB();
		}
	}
	
	/**
	 * Demo mode uses the small bundled database and copies its picture file out of the assets when
	 * missing; full mode reinitialises the databases only while IPeenDB is still in demo state.
	 */
	void initDB(){
		Start	st = Start.getInstance();
		if(mIsdemo){
			IPeenDB.get().initDemo(this);
			String	bmf = getApplicationInfo().dataDir + "/databases/ipeen-little.bmf";
			File	file = new File(bmf);
			// Copying only when the file is missing lets later runs reuse the copy.
			if(file == null || !file.exists())
				st.retrieveApkFromAssets(this, "ipeenpic-little.bmf", bmf);
			IPeenBmpHandle.getInstance().OpenFile(bmf);
		}else{
			if(IPeenDB.get().isDemo()){
				DownTownDB.get().init();
				IPeenDB.get().init();
				IPeenBmpHandle.getInstance().OpenFile(Start.RUNDIR + "/tourbook/" + "ipeenpic.bmf");
			}
		}
		ArrayList<String>	typelist;
		mTypeList.clear();
		typelist = IPeenDB.get().getAllMeishiType();

		POIDescription data;
		for (int i = 0; i < typelist.size(); i++) {
			data = NavFrameSDK.getInstance().new POIDescription();
			data.name = typelist.get(i);
			// An empty type name gets the all-types label so its row still shows text.
			if (data.name.length() < 1) {
				data.name = "全部类型";
			}
			mTypeList.add(data);
		}
		
		double lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		
		// center is set before setCityList runs onClickItemCity(1), so the first nearby-district
		// lookup uses the saved position.
		center.SetLonLat(lon, lat);

		setSortList();
		setTypeList();
		setCityList();

		// Selecting city row 1 in setCityList runs no query, so this call makes the first search
		// with no district and the default type and sort.
		searchIPeenDB();
	}
	/**
	 * Closes whichever picker is open and shows the results list before querying.
	 */
	void searchIPeenDB(){
		mCtrlBusinessDistrict.setVisibility(View.GONE);
		mListViewType.setVisibility(View.GONE);
		mListViewSort.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
		startQuery();
	}
	
	/**
	 * Only the button of the open picker (0 district, 1 type, 2 sort) is made focusable and
	 * focused, so it shows as selected; any other value leaves all three unfocused.
	 */
	private void setBtnState(int state){
		mBusinessDistrict.setFocusableInTouchMode(false);
		mAllcctype.setFocusableInTouchMode(false);
		mSortOrder.setFocusableInTouchMode(false);
		
		mBusinessDistrict.clearFocus();
		mAllcctype.clearFocus();
		mSortOrder.clearFocus();

		switch (state) {
		case 0:
			mBusinessDistrict.setFocusableInTouchMode(true);
			mBusinessDistrict.requestFocus();
			break;
		case 1:
			mAllcctype.setFocusableInTouchMode(true);
			mAllcctype.requestFocus();
			break;
		case 2:
			mSortOrder.setFocusableInTouchMode(true);
			mSortOrder.requestFocus();
			break;

		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The adapter and its click listener are created once; later searches only swap the data and
	 * rebind it after startQuery cleared the list.
	 */
	private void setDBList() {
		if (mListAdapter == null) {
			mListAdapter = new CommendCCAdapter(this);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!Utils.isFastDoubleClick()) {
						onClickItem(position);
					}
				}
			});
		}
		mListAdapter.setData(mIpdslist);
		mListView.setAdapter(mListAdapter);

		if (mIpdslist.size() < 1) {
			Toast.makeText(this, "查询无结果。", Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void onClickItem(int position) {
		int nIndex = position;
		if ((nIndex >= 0) && (nIndex < mIpdslist.size())) {
			// The chosen row goes to CCIntroActivity through its static mData field rather than
			// the intent, so it must be set before the activity starts.
			CCIntroActivity.mData = mIpdslist.get(nIndex);
			Intent intent = new Intent(this,
					CCIntroActivity.class);
			intent.putExtra("isDemo", mIsdemo);
			startActivityForResult(intent, 1);
		}
	}

	public void onBack(View v) {
		finish();
	}
	
	/**
	 * Without a valid TWN account the dialog offers buying, and its buy button returns result 120
	 * to the caller and closes. With an account but another map active, a toast asks to switch
	 * maps.
	 */
	public void demoTip(){
		if (!Utils.isFastDoubleClick()) {
			if(!AccountMapList.get().isInTime("TWN")){
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("完全功能请购买台湾地图。")
				.setPositiveButton("购买",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int w) {
								setResult(120);
								finish();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();			
			}else if(!Start.getInstance().isTWN()){
				Toast.makeText(this, "请切换到台湾地图使用完全功能。", Toast.LENGTH_SHORT).show();				
			}
		}
	}
	public void onBusinessDistrict(View v) {
		if(mIsdemo)
			demoTip();
		else{
			setBtnState(0);
			mListView.setVisibility(View.GONE);
			mCtrlBusinessDistrict.setVisibility(View.VISIBLE);
			mListViewType.setVisibility(View.GONE);
			mListViewSort.setVisibility(View.GONE);
			// Reopening the picker while the nearby row is still selected moves to row 1 so the
			// district list is filled.
			if(citySelected == 0){
				onClickItemCity(1);//默认为附近
			}else{
				mAdapterCity.setSelectedPosition(citySelected);
				mAdapterCity.notifyDataSetInvalidated();
			}
		}
	}

	public void onAllcctype(View v) {
		if(mIsdemo)
			demoTip();
		else{
			setBtnState(1);
			mListView.setVisibility(View.GONE);
			mCtrlBusinessDistrict.setVisibility(View.GONE);
			mListViewType.setVisibility(View.VISIBLE);
			mListViewSort.setVisibility(View.GONE);
		}
	}

	public void onSortOrder(View v) {
		if(mIsdemo)
			demoTip();
		else{
			setBtnState(2);
			mListView.setVisibility(View.GONE);
			mCtrlBusinessDistrict.setVisibility(View.GONE);
			mListViewType.setVisibility(View.GONE);
			mListViewSort.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 106 and 120 from a child are passed on to this activity's caller and close it;
		// 113 opens SearchAroundActivity instead.
		if (resultCode == 106) {
			setResult(106);
			finish();
		} else if (resultCode == 120) {
			setResult(120);
			finish();
		} else if (resultCode == 113) {
			searchArround();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void searchArround(){
		Intent intent = new Intent(this,SearchAroundActivity.class);
		startActivityForResult(intent, 1);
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
	//-----------------------多线程搜索--------------------------------------------
	private void startQuery() {
		// A dialog left by an earlier query is cancelled so only one is tracked, and the list is
		// emptied while the worker runs.
		if ( mPB != null ){
			mPB.cancel();
			mPB = null;
		}
		mListView.setAdapter(null);
		mPB = ProgressDialog.show(this, "正在查询", "查询中...");
		new Thread(new Runnable() {
			public void run() {
				
				// The filter fields are read when the worker runs; finishedSearch binds the result
				// after message 1100 arrives.
				mIpdslist = IPeenDB.get().getMeishiByDowntown(dt, type, center, sortBy);
				
				mHandler.sendEmptyMessage(1100);
			}
		}).start();
	}
	@Override
	public void finish() {
		// Dismisses an open progress dialog first, so it does not stay attached to the closing
		// window.
		if ( mPB != null ){
			mPB.dismiss();
			mPB = null;
		}
		super.finish();
	}
	/**
	 * Runs on the UI thread via mHandler, after the worker has stored mIpdslist.
	 */
	protected void finishedSearch(){
		if ( mPB != null ){
			mPB.dismiss();
			mPB = null;
		}
		setDBList();
	}
	//-----------------------多线程搜索--------------------------------------------
}
