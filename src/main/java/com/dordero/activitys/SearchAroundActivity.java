/*
 * Runs a "search around" screen: the user picks a POI category from a grid and the code queries
 * nearby POIs around the map center captured at creation, listing them with distance and
 * direction. The query runs on a worker thread that widens the radius through DIS until results
 * appear, then posts message 1100 so finishedSearch fills the adapter on the handler's thread.
 * Results live in Start's shared mPOIResult and mSearchParm, which the search writes and the list
 * handlers read back by position. A tapped row opens a spot intro, a food-place intro or a POI
 * info page, or, when launched with a mode extra, becomes a route point.
 */
package com.dordero.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK.POIDescription;
import com.dordero.adapters.SearchResultItemAdapter;
import com.dordero.adapters.SearchResultItemAdapter.POIDesc;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.HistoryData;
import com.dordero.model.IPeenDB;
import com.dordero.model.IPeenDB.IPeenData;
import com.dordero.model.LonLat;
import com.dordero.model.POITypeObj;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SearchParm;
import com.dordero.model.SpecialTypeBean;
import com.dordero.naviframe.Start;
import com.dordero.view.SpecialTypeView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchAroundActivity extends BaseActivity {
    ProgressDialog mPB;
    SpecialTypeView mgv;
    ListView listView;
    /**
     * Current search radius; after a search it holds whichever DIS step produced results, or
     * 100000 for type index 8.
     */
    int mDistance = 500;
    int mTypeIndex = 0;
    /**
     * Route-point mode from the "mode" extra: 3 adds a destination, 2 replaces the one at
     * mAddDestPos, any other positive value sets the start; -1 (no extras) means plain browsing.
     */
    int mAddDestMode = -1;
    int mAddDestPos = -1;
    SearchResultItemAdapter mAdapter;
    private ArrayList<POITypeObj> mPOITypeObjList = new ArrayList<POITypeObj>();
	
	/**
	 * Category beans shown in the grid; bean id i matches index i of mPOITypeObjList, so
	 * onTypeClick can use the id for both lists.
	 */
	ArrayList<SpecialTypeBean> mTypeList = null;
	/**
	 * Index of the highlighted bean; -1 until the first selection, so nothing is deselected then.
	 */
	int mPreSelectType = -1;
    SpecialTypeBean.onQTItemClickListener onQTClick = new SpecialTypeBean.onQTItemClickListener() {
		@Override
		public void onClick(View v, int id) {
			onTypeClick(id);
		}
	};
	
	/**
	 * Moves the highlight to the clicked category, resets the radius to the smallest step and
	 * starts a new query with that category.
	 */
	private void onTypeClick(int id) {
		if(mPreSelectType>=0 && mPreSelectType<mTypeList.size()){
			mTypeList.get(mPreSelectType).setSelected(false);
		}

		// Each new category starts again at 500 m, so a radius widened for an earlier category
		// does not carry over.
		disIndex = 0;
		mDistance = DIS[disIndex];
		mTypeList.get(id).setSelected(true);
		mPreSelectType = id;
		
		mgv.notifyDataChanged();
		
		mTypeIndex = id;
		startQuery();
	}

	/**
	 * Set by startQuery and cleared only in finishedSearch, so clicks during a running search are
	 * ignored rather than queued.
	 */
	boolean mIsSearching = false;
	/**
	 * Radius steps in metres, tried in order; disIndex indexes this array and is kept within 0..3
	 * once a search ends.
	 */
	int[] DIS = {500, 1000,5000, 10000};
	int disIndex = 0;
	/**
	 * Search center, taken once from the map center in onCreate; later map moves do not change it.
	 */
	LonLat llcenter_ = new LonLat();

	/**
	 * Created with the activity, so handleMessage runs on the thread that built it and
	 * finishedSearch can touch the views.
	 */
	Handler mHandler = new Handler(){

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
    	
    	setContentView(R.layout.activity_searcharound);
    	TextView title = (TextView)findViewById(R.id.title);
    	title.setText(R.string.search_around);
    	
    	Bundle b = getIntent().getExtras();
    	if(b != null){
    		mAddDestMode = b.getInt("mode");
    		mAddDestPos = b.getInt("pos");
    	}
    	
        mPOITypeObjList.clear();
        // Arguments are icon, type string used outside Taiwan, type string used when isTWN() is
        // true, display label and selected color; list order fixes the indexes used by mTypeIndex.
        mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search00, "All POI","All POI", getString(R.string.nearsearch_text_all),0xFFFF7D7D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search09, "07. Tourist","27. Tourist", getString(R.string.nearsearch_text_9),0xFF50C7FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search03, "03. 酒店","23. 酒店", getString(R.string.nearsearch_text_3),0xFF5ADA3D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search13, "11. Railway Station","31. Railway Station", getString(R.string.nearsearch_text_13),0xFF50C7FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search01, "01. 餐饮","21. 餐饮", getString(R.string.nearsearch_text_1),0xFFFDAA20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search04, "04. Leisure","24. Leisure", getString(R.string.nearsearch_text_4),0xFFF072FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search02, "02. 购物","22. 购物", getString(R.string.nearsearch_text_2),0xFF9C70FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search07, "06. Bank","26. Bank", getString(R.string.nearsearch_text_7),0xFFFDAA20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search14, "16. Airport", "36. Airport",getString(R.string.nearsearch_text_14),0xFF50C7FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search11, "09. Medical","29. Medical", getString(R.string.nearsearch_text_11),0xFFFDAA20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search12, "10.\tPublic Transport Stop","30.\tPublic Transport Stop", getString(R.string.nearsearch_text_12),0xFF5ADA3D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search08, "12. Petrol Station","32. Petrol Station", getString(R.string.nearsearch_text_8),0xFF5ADA3D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search16, "15. Hospital","35. Hospital", getString(R.string.nearsearch_text_16),0xFF9C70FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search10, "08. Police Station","28. Police Station", getString(R.string.nearsearch_text_10),0xFFFF7D7D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search15, "14. Sport","34. Sport", getString(R.string.nearsearch_text_15),0xFFF072FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search06, "05. Post Office","25. Post Office", getString(R.string.nearsearch_text_6),0xFFFF7D7D));

        mAdapter = new SearchResultItemAdapter(this);
        mAdapter.setListener(new SearchResultItemAdapter.SeachResultListener() {
			
			@Override
			public void onRoute(POIDesc poi) {
	            //添加到路径规划终点
                HistoryData data = new HistoryData();
                data.name = poi.name;
                data.lon = poi.pos.GetLon();
                data.lat = poi.pos.GetLat();
                data.address = poi.addr;
                RoutePlanDataHandle.getInstance().addDest(data);
                RoutePlanActivity.launch(SearchAroundActivity.this,3);
			}
			
			@Override
			public void onMap(POIDesc poi) {
		    	//在地图上显示
		    	Intent i = new Intent(SearchAroundActivity.this, NaviActivity.class);
		    	i.putExtra("mapcenterlon", poi.pos.GetLon());
		    	i.putExtra("mapcenterlat", poi.pos.GetLat());
		    	String poiname = poi.name;
		    	// Street-like names (containing either of these characters) get the owner prefixed
		    	// so the map label says where they are.
		    	if(poiname.contains("路") || poiname.contains("街")){
		    		poiname = poi.owner + poiname;
		    	}
		    	i.putExtra("poiname", poiname);
		    	i.putExtra("showOnmap",true);
		    	startActivityForResult(i, 3);
			}
			
			@Override
			public void onAround(POIDesc poi) {
				// Re-centers the shared map on this POI and returns 113 so the caller can search
				// around the new point.
				Start.getInstance().setMapCenter(new LonLat(poi.pos.GetLon(), poi.pos.GetLat()));
	    		setResult(113);
	    		finish();
			}
		});
        
		initUI();

		// Must be set before onTypeClick(0) below, because startQuery does nothing while this
		// center is invalid.
		llcenter_ = Start.getInstance().getMapCenter();

        onTypeClick(0);
    }
    
    private void initUI(){
		mgv = (SpecialTypeView) findViewById(R.id.ms_type_around);
		mTypeList = new ArrayList<SpecialTypeBean>();
		for (int i = 0; i < mPOITypeObjList.size(); i++) {
			POITypeObj t = mPOITypeObjList.get(i);
			// The bean id is the loop index, which onTypeClick later uses to index both lists.
			SpecialTypeBean qtb = new SpecialTypeBean(i, t.resTypeIcon, t.strTypeName, t.selectedClr, onQTClick);
			mTypeList.add(qtb);
		}

		mgv.setData(mTypeList);
		listView = (ListView)findViewById(R.id.listview);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// picking a point for the route plan (mode from AddRoutePointActivity) sets it
				if (mAddDestMode > 0)
					onListItem2(arg2);
				else
					onListItem(arg2);
			}
		});
    }

    /**
     * Writes the chosen point into the shared route plan according to mAddDestMode.
     */
    private void doAddRoutePoint(HistoryData data){
        if(mAddDestMode == 3){
            RoutePlanDataHandle.getInstance().addDest(data);
        }else if(mAddDestMode == 2){
            RoutePlanDataHandle.getInstance().changeDest(data, mAddDestPos);
        }else{
            RoutePlanDataHandle.getInstance().setStart(data);
        }
    }
    /**
     * Resolves a result row in priority order: a recommended spot within 200 m with a matching
     * name opens its intro; else a food-place entry of the same name opens CCIntroActivity; else a
     * POI info page with nearby POIs.
     */
    protected void onListItem(int pos){
		if(pos<0)return;
    	if(pos<Start.getInstance().mPOIResult.size()){
    		POIDescription poi = Start.getInstance().mPOIResult.get(pos);
    		double lon = Start.getInstance().mPOIResult.get(pos).position.lon;
			double lat = Start.getInstance().mPOIResult.get(pos).position.lat;
	    	String name = Start.getInstance().mPOIResult.get(pos).name;
	    	// Multi-line names keep the first line, or the second for the region isGAT reports
	    	// true for; a name without a second line would fail there.
	    	if (name.contains("\n")) {
				String[] a = name.split("\n");
				name = a[0];
				if(Start.getInstance().isGAT(Start.getInstance().mSelectedCountryID))
					name = a[1];
			}
	    	//装入推荐景点
			CommendFeatureSpotList.getInstance().loadByKeywordfortip(name);
			ArrayList<CommendFeatureSpotData> potlist = CommendFeatureSpotList.getInstance().mItemDatastip;
			if (potlist != null) {
				if (potlist.size() > 0) {
					Iterator<CommendFeatureSpotData> iterator = potlist.iterator();
					while (iterator.hasNext()) {
						CommendFeatureSpotData item = iterator.next();
						// Distance is truncated to whole units before the 200 comparison.
						int distance = (int) Start.getInstance().getDistance(new LonLat(lon, lat), new LonLat(item.dLon, item.dLat));
						// The spot matches when either of its two names, trimmed, equals the POI
						// name exactly.
						if (distance < 200 && (name.compareTo(item.strName.trim()) == 0||name.compareTo(item.strZName.trim()) == 0)) {
							showSpotPosInfo(item);
							return;
						}
					}
				}
			}
    		// A code of length 0 or 1 means the POI has no food-place category, so the lookup is
    		// skipped.
    		String ipeenPoiCode = Start.getInstance().getIpeenPoiCode(poi);
    		if(ipeenPoiCode.length() > 1){
    			LonLat center = new LonLat(lon, lat);
    			ArrayList<IPeenData> ipdslist = IPeenDB.get().getNearMeishi(center,ipeenPoiCode);
    			int size = ipdslist.size();
    			for(int i = 0; i < size; i++){
    				IPeenData data = ipdslist.get(i);
    				// Names are compared ignoring case; the first match wins and its data is
    				// handed over through a static field.
    				if(data.name.compareToIgnoreCase(name) == 0){
    					CCIntroActivity.mData = data;
        				Intent intent = new Intent(this, CCIntroActivity.class);
						startActivityForResult(intent, 1);
    					return;
    				}
    			}
    		}
    		// Nearby POIs are stored in Start for PoiInfoActivity to read; request code 114.
    		Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(new LonLat(lon, lat),false);
			Intent intent = new Intent(this, PoiInfoActivity.class);
			intent.putExtra("tipname",poi.name);
			startActivityForResult(intent, 114);
    	}
    }
    
    /**
     * In route-point mode the tapped row becomes a route point and the activity returns 107;
     * otherwise it resolves the row much like onListItem.
     */
    protected void onListItem2(int pos){
    	if(pos>=0 && pos<Start.getInstance().mPOIResult.size()){
    		POIDescription poi = Start.getInstance().mPOIResult.get(pos);
			double lon = poi.position.lon;
			double lat = poi.position.lat;
	    	String name = poi.name;
	    	if(mAddDestMode > 0){
	    		HistoryData data = new HistoryData();
	            data.setLl(new LonLat(lon, lat));
	            data.setName(name);
	            doAddRoutePoint(data);
	    		setResult(107);
	    		finish();
	    	}else{
			//装入推荐景点
			CommendFeatureSpotList.getInstance().loadByKeywordfortip(name);
			ArrayList<CommendFeatureSpotData> potlist = CommendFeatureSpotList.getInstance().mItemDatastip;
			if (potlist != null) {
				if (potlist.size() > 0) {
					// Only the first recommended spot is tested here, and its name is compared
					// untrimmed.
					CommendFeatureSpotData item = potlist.get(0);
					int distance = (int) Start.getInstance().getDistance(new LonLat(lon, lat), new LonLat(item.dLon, item.dLat));
					if (distance < 200 && name.compareTo(item.strName) == 0) {
						showSpotPosInfo(item);
						return;
					}
				}
			}
    		String ipeenPoiCode = Start.getInstance().getIpeenPoiCode(poi);
    		if(ipeenPoiCode.length() > 1){
    			LonLat center = new LonLat(lon, lat);
    			ArrayList<IPeenData> ipdslist = IPeenDB.get().getNearMeishi(center,ipeenPoiCode);
    			int size = ipdslist.size();
    			for(int i = 0; i < size; i++){
    				IPeenData data = ipdslist.get(i);
    				if(data.name.compareToIgnoreCase(name) == 0){
    					CCIntroActivity.mData = data;
        				Intent intent = new Intent(this, CCIntroActivity.class);
						startActivityForResult(intent, 1);
						return;
    				}
    			}
    		}
    		Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(new LonLat(lon, lat),false);
			Intent intent = new Intent(this, PoiInfoActivity.class);
			intent.putExtra("tipname",poi.name);
			startActivityForResult(intent, 114);
    	}
    	}
    }

    /**
     * Opens the recommended spot's intro page with the spot attached as the "intro" extra, request
     * code 10.
     */
    private void showSpotPosInfo(CommendFeatureSpotData a){
		if (a != null) {
			Resources res = getResources();
			String[] spotTypes = res.getStringArray(R.array.overlay_type_names);
			a.strType.compareTo(spotTypes[5]);
			Intent intent = new Intent(this, FeatureSpotIntroActivity.class);
			intent.putExtra("intro",a);
			startActivityForResult(intent, 10);
		}
    }
    
	public void onBack(View v){
		// 105 is the result for leaving by the back button or the back key.
		setResult(105);
		finish();
	}
	
	public void onDistance(int d){
		mDistance = d;
		startQuery();
	}
	
	/**
	 * Builds search parameters from the center, the category type string and the radius, then
	 * queries on a worker thread.
	 */
	private void startQuery(){
		if(mIsSearching) return;
		if(!llcenter_.IsValid()) return;
		mIsSearching = true;
		SearchParm sp = new SearchParm();
		sp.dLon = llcenter_.GetLon();
		sp.dLat = llcenter_.GetLat();
		
		POITypeObj t = mPOITypeObjList.get(mTypeIndex);
		if(Start.getInstance().isTWN()){
			sp.poiType = t.strType2;
		}else{
			sp.poiType = t.strType1;
		}
		// For types other than index 8, disIndex is set to the DIS position of mDistance, or 0
		// when the radius is not one of the steps.
		if(mTypeIndex != 8){
			disIndex = 0;
			for(int i = 0; i < 4; i++){
				if(mDistance == DIS[i]){
					disIndex = i;
					break;
				}
			}
		}
		else{
			// Type index 8 searches 100000 in one step; disIndex 3 means the loop below tries once
			// and does not widen.
			mDistance = 100000;
			disIndex = 3;
		}
		sp.range = mDistance;
		Start.getInstance().mSearchParm = sp;
		
		// Cancels any dialog still showing before a new one replaces the reference.
		if(mPB  != null){
			mPB.cancel();
			mPB = null;
		}
		mPB = ProgressDialog.show(this, "正在查询","查询中...");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// widen the search radius step by step until something is found
				while(disIndex<4){
					// Example: 500 finds 0, so the index becomes 1 and the range 1000; if 1000
					// finds 3, the loop stops with mDistance 1000.
					int num = Start.getInstance().nearQuery(false);
					if(num == 0){
						disIndex++;
						if(disIndex<4){
							mDistance = DIS[disIndex];
							Start.getInstance().mSearchParm.range = mDistance;
						}
					}
					else{
						break;
					}
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// After four empty steps disIndex is 4; it is clamped back to 3 so later
				// DIS[disIndex] reads stay in range.
				if(disIndex >= 4){
					disIndex = 3;
				}

				// The worker does not touch the views; it hands off to mHandler, which calls
				// finishedSearch.
				mHandler.sendEmptyMessage(1100);
			}
		}).start();
	}
	
	@Override
	public void finish() {
		// Dismisses the progress dialog so it is not left showing when the activity closes
		// mid-search.
		if(mPB != null){
			mPB.dismiss();
			mPB = null;
		}
		super.finish();
	}
	
	/**
	 * Turns the shared results into adapter rows, clears mIsSearching and shows a toast when there
	 * is nothing.
	 */
	protected void finishedSearch(){
		if(mPB != null){
			mPB.dismiss();
			mPB = null;
		}
		final LonLat center = Start.getInstance().getMapCenter();
		List<POIDesc> poiList = new ArrayList<POIDesc>();
		for(int i=0; i<Start.getInstance().mPOIResult.size(); i++){
			POIDesc item = new POIDesc();
			POIDescription poidata = Start.getInstance().mPOIResult.get(i);
			item.name = poidata.name;
			LonLat poill = new LonLat(poidata.position.lon, poidata.position.lat);
			item.owner = poidata.owner;
			item.pos = poill;
			// Direction is measured from the current map center, while distance below is measured
			// from llcenter_, the search center.
			item.direct = Start.getInstance().getDirection(center, poill);
			int distance = (int)Start.getInstance().getDistance(llcenter_, poill);
			item.distance = Start.getInstance().getDistanceString(distance);
			item.index = i;
			// Rows whose POI has a food-place code get an extra icon.
			if(Start.getInstance().getIpeenPoiCode(poidata).length() > 1){
				item.showIcon = true;
			}
			if(poidata.address != null){
				item.addr = poidata.address;
			}
			if(poidata.tel != null){
				item.phone = poidata.tel;
			}
			poiList.add(item);
		}
		
		mAdapter.setDataList(poiList);
		mAdapter.notifyDataSetChanged();

		// Cleared only after the list is refreshed, so the next category click can start a query.
		mIsSearching = false;
		
		if(Start.getInstance().mPOIResult.size() <= 0){
			Toast.makeText(this, "查询无结果", Toast.LENGTH_SHORT).show();
		}
		
		listView.setSelection(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean ret = false;
		 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			  setResult(105);
			  finish();
			  ret = true; 
		}else{
			  ret = super.onKeyDown(keyCode,  event); 
		}
		 return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 106 and 113 from child screens are passed on to this activity's caller, and this screen
		// closes.
		if(resultCode == 106){
    		setResult(106);
    		finish();
		}else if(resultCode == 113){
			setResult(113);
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume and pause to the Umeng analytics agent so screen time is tracked.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
