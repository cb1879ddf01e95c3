/*
 * Lets the user search points of interest around the selected city by keyword, category and, for
 * the "twn" country, a POI or house-number mode, then open a result on the map, plan a route,
 * search around it, or show a detail screen. initUI wires the category grid, the radio group, the
 * result list and the keyword-history list, and each of them leads to startQuery. startQuery
 * builds a SearchParm, stores it in the Start singleton, shows a progress dialog and runs
 * nearQuery on a background thread. That thread posts messages to mHandler, and finishedSearch
 * turns Start's mPOIResult into adapter rows and switches from the keyword view to the results
 * view. mIsSearching blocks overlapping queries and is cleared only in finishedSearch.
 */
package com.dordero.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.CitysAdapter;
import com.dordero.adapters.SearchResultItemAdapter;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.HistoryData;
import com.dordero.model.IPeenDB;
import com.dordero.model.KeywordHandle;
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
import java.util.List;

public class SearchActivity extends BaseActivity 
{
	private TextView mTvCurCity = null;
	private int mTypeIndex = 0;
	private AutoCompleteTextView mInput = null;
	private CitysAdapter mKeyAdapter = null;
	private ListView mKeyListView = null;
	private RadioGroup	mRadiogroup = null;
	private RadioButton mSearchmode1 = null;
	private RadioButton mSearchmode2 = null;
	private ArrayList<POITypeObj> mPOITypeObjList = new ArrayList<POITypeObj>();
	SpecialTypeView mgv;
	ArrayList<SpecialTypeBean> mTypeList=null;//所有Item实体的一个集合
	/**
	 * Forwards a grid item click to onTypeClick, passing the bean id.
	 */
	SpecialTypeBean.onQTItemClickListener onQTClick = new SpecialTypeBean.onQTItemClickListener(){
		@Override
		public void onClick(View v, int id)
		{
			SearchActivity.this.onTypeClick(id);
		}
		
	};
	/**
	 * Index of the currently highlighted category bean; -1 means none is highlighted yet, so
	 * onTypeClick has nothing to deselect.
	 */
	int mPreSelectType = -1;
	
	/**
	 * 0 is POI search and 1 is house-number search; set by changeDataType and read by startQuery
	 * and setKeyboardUI.
	 */
	private int mSelectType = 0;

	/**
	 * Each entry holds an icon, two type strings (startQuery uses the second when isTWN and the
	 * first otherwise), a label and a highlight colour. Order matters: the list index is the
	 * category id, and startQuery gives index 8, the "16. Airport" entry, its own search range.
	 */
	private void setPOITypeList()
	{
		mPOITypeObjList.clear();
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search00,"All POI","All POI", getString(R.string.nearsearch_text_all),0xFFFF7D7D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search09,"07. Tourist","27. Tourist", getString(R.string.nearsearch_text_9),0xFF50C7FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search03,"03. 酒店","23. 酒店", getString(R.string.nearsearch_text_3),0xFF5ADA3D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search13,"11. Railway Station","31. Railway Station", getString(R.string.nearsearch_text_13),0xFF50C7FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search01,"01. 餐饮","21. 餐饮", getString(R.string.nearsearch_text_1),0xFFFDAA20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search04,"04. Leisure","24. Leisure", getString(R.string.nearsearch_text_4),0xFFF072FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search02,"02. 购物","22. 购物", getString(R.string.nearsearch_text_2),0xFF9C70FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search07,"06. Bank","26. Bank", getString(R.string.nearsearch_text_7),0xFFFDAA20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search14,"16. Airport","36. Airport", getString(R.string.nearsearch_text_14),0xFF50C7FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search11,"09. Medical","29. Medical", getString(R.string.nearsearch_text_11),0xFFFDAA20));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search12,"10.\tPublic Transport Stop","30.\tPublic Transport Stop", getString(R.string.nearsearch_text_12),0xFF5ADA3D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search08,"12. Petrol Station","32. Petrol Station", getString(R.string.nearsearch_text_8),0xFF5ADA3D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search16,"15. Hospital","35. Hospital", getString(R.string.nearsearch_text_16),0xFF9C70FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search10,"08. Police Station","28. Police Station", getString(R.string.nearsearch_text_10),0xFFFF7D7D));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search15,"14. Sport","34. Sport", getString(R.string.nearsearch_text_15),0xFFF072FF));
		mPOITypeObjList.add(new POITypeObj(R.drawable.selector_near_search06,"05. Post Office","25. Post Office", getString(R.string.nearsearch_text_6),0xFFFF7D7D));


	}
	private ListView listView;
	private InputMethodManager mInputMethodManager;
	 
	private Button mBtsearchkey;
	private Button mBtclearkey;
	
	/**
	 * The search center comes from the city position, not the map center; onActivityResult
	 * refreshes it when the city changes.
	 */
	private double mSearchCenterLon;
	private double mSearchCenterLat;
	
	SearchResultItemAdapter mAdapter;
	
	ProgressDialog mPB;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		mSearchCenterLon = Start.getInstance().mCityPosition.lon;
		mSearchCenterLat = Start.getInstance().mCityPosition.lat;
		
		// The map center is used only to compute each result row's distance and direction, so rows
		// are measured from the map center rather than from the search center.
		mCenterLL = Start.getInstance().getMapCenter();
		initUI();
	}
	
	/**
	 * Restores the city name and coordinates from a preferences file named after the country ID,
	 * keeping the current values as defaults; coordinates are stored as floats, so they come back
	 * with float precision.
	 */
	void getSelCity(){
		SharedPreferences sp = this.getSharedPreferences(Start.getInstance().mSelectedCountryID, MODE_PRIVATE);
		Start.getInstance().mSelCityName = sp.getString("selcityname", Start.getInstance().mSelCityName);		
		Start.getInstance().mCityPosition.lon = (double) sp.getFloat("citylon", 
				(float)Start.getInstance().mCityPosition.lon);
		Start.getInstance().mCityPosition.lat = (double) sp.getFloat("citylat", 
				(float)Start.getInstance().mCityPosition.lat);
		
	}
	private void initUI() {
		mTvCurCity = (TextView) findViewById(R.id.title);
		mInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		mgv = (SpecialTypeView) findViewById(R.id.ms_type_around);
		mBtsearchkey = (Button)findViewById(R.id.searchkey_btn);
		// Search and clear buttons start hidden; setKeyboardUI(true) shows them while the keyword
		// list is visible.
		mBtsearchkey.setVisibility(View.GONE);
		mBtclearkey = (Button)findViewById(R.id.clearkey_btn);
		mBtclearkey.setVisibility(View.GONE);
		
		mRadiogroup = (RadioGroup)findViewById(R.id.radiogroup_types);
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				changeDataType(checkedId);
				
			}
			
		});
		mSearchmode1 = (RadioButton)findViewById(R.id.btn_searchmode_poi);
		mSearchmode2 = (RadioButton)findViewById(R.id.btn_searchmode_housenumber);
		
		// mSelectType is already 0 here, so when setChecked fires the radio listener,
		// changeDataType sees no mode change and starts no query.
		mSelectType = 0;
		mSearchmode1.setChecked( true);
		mTvCurCity.setText(Start.getInstance().mSelCityName);
		// The POI/house-number mode switch is shown only when the country ID is "twn", compared
		// case-insensitively.
		if( Start.getInstance().mSelectedCountryID.compareToIgnoreCase("twn") == 0 )
		{
			findViewById(R.id.ctrl_searchmode).setVisibility(View.VISIBLE);
		}
		
		
		
		
		setPOITypeList();

		mTypeList=new ArrayList<SpecialTypeBean>();

		  // Each bean id equals its list index, so the id from a click indexes both mTypeList and
		  // mPOITypeObjList.
		  for(int i=0;i<mPOITypeObjList.size();i++)
		{
			POITypeObj t = mPOITypeObjList.get(i);
			SpecialTypeBean qtb=new SpecialTypeBean(i,t.resTypeIcon,t.strTypeName, t.selectedClr, onQTClick);
			mTypeList.add(qtb);
		}
		
		mgv.setData(mTypeList);
		mAdapter = new SearchResultItemAdapter(this);
		listView = (ListView)findViewById(R.id.listview);
		listView.setVerticalScrollBarEnabled(false);
		
		listView.setAdapter(mAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				
				SearchActivity.this.onListItem(position);
			}
			
		});
		
		mAdapter.setListener(new SearchResultItemAdapter.SeachResultListener(){

			@Override
			public void onRoute(SearchResultItemAdapter.POIDesc poi)
			{
				
				// Copies the row into a HistoryData destination, then opens route planning with
				// request code 3.
				HistoryData data = new HistoryData();
				data.name = poi.name;
				data.lon = poi.pos.GetLon();
				data.lat = poi.pos.GetLat();
				data.address = poi.addr;
				
				RoutePlanDataHandle.getInstance().addDest(data);
				
				RoutePlanActivity.launch(SearchActivity.this, 3);
				
				
				
			}

			@Override
			public void onMap(SearchResultItemAdapter.POIDesc poi)
			{
				

				mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				Intent intent  = new Intent(SearchActivity.this, NaviActivity.class);
				intent.putExtra("mapcenterlon", poi.pos.GetLon());
				intent.putExtra("mapcenterlat", poi.pos.GetLat());
				
				String poiname= poi.name;
				// Names containing 路 or 街 are prefixed with the owner field; finishedSearch uses
				// the same test to show the owner as the address.
				if( poiname.contains("路") || poiname.contains("街"))
				{
					poiname = poi.owner + poiname;
				}
				
				intent.putExtra("poiname", poiname);
				intent.putExtra("showOnmap", true);
				startActivityForResult(intent, 3);
				
				
			}

			@Override
			public void onAround(SearchResultItemAdapter.POIDesc poi)
			{
				// Moves the shared map center to the POI and returns result 113 to the caller.
				Start.getInstance().setMapCenter( new LonLat(poi.pos.GetLon(), poi.pos.GetLat()));
				setResult(113);
				finish();
				
				
			}


			
			
			
		});
		
		
		// A threshold of 1000 characters keeps the autocomplete dropdown from opening while
		// typing.
		mInput.setThreshold(1000 );
		mInput.setOnEditorActionListener( new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any of these editor actions runs a search; returning false leaves the default
				// handling of the action in place.
				if( actionId==EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE 
						|| actionId == EditorInfo.IME_ACTION_GO 
						|| actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					onKeyWordChange();
				}

				return false;
			}
			
		});
		
		mInput.setOnItemClickListener(new AdapterView.OnItemClickListener(){


			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SearchActivity.this.onKeyWordChange();
				
			}
			
		});
		
		
        final View activityRootView = findViewById(R.id.search_layout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int preHeight = 0;
			@Override
            public void onGlobalLayout() {
                // Height difference between the window root and the search layout; the code treats
                // a difference over 100 pixels as an open keyboard. It acts only when the
                // difference changes, and it only switches to the keyword view; finishedSearch
                // switches back.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                
               if( preHeight != heightDiff )
               {
                	preHeight = heightDiff;
                	if (heightDiff > 100)
                	{ // if more than 100 pixels, its probably a keyboard...
                   
                		SearchActivity.this.setKeyboardUI(true);

                	}
               }
            }
        });
		
		

		mKeyListView = (ListView)findViewById(R.id.keyword_list);
		mKeyAdapter = new CitysAdapter(this);
		
		mKeyListView.setAdapter(mKeyAdapter);
		mKeyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SearchActivity.this.onKeyListItem(position);
				
			}
			
		});
		
		// Opens in keyword-history mode.
		setKeyboardUI(true);
		
		mInput.setText("");
		mInput.requestFocus();
		// The input manager is fetched here, after the listeners that use it are registered. The
		// keyword block below calls startQuery, which needs it, so that block must stay after this
		// line.
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		mInputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		// a keyword handed on (the map's voice search) is searched at once
		String keyword = getIntent().getStringExtra("keyword");
		if (keyword != null && keyword.length() > 0) {
			mInput.setText(keyword);
			startQuery();
		}
		
	}

	protected void onKeyListItem(int index)
	{
	
		// The index refers to the KeywordHandle history list, the same list setKeyboardUI hands to
		// mKeyAdapter.
		String name = KeywordHandle.getInstance().mListKey.get(index);
		mInput.setText(name);
		
		onKeyWordChange();
		
	}
	/**
	 * @param isShow
	 * true 显示关键字列表
	 * false 显示查询结果列表
	 */
	protected void setKeyboardUI(boolean isShow)
	{
		if( isShow )
		{
			
			mBtsearchkey.setVisibility(View.VISIBLE);
			mBtclearkey.setVisibility(View.VISIBLE);
			
			findViewById(R.id.ctrl_keywordlist).setVisibility(View.VISIBLE);
			findViewById(R.id.ctrl_searchmode).setVisibility(View.GONE);
			findViewById(R.id.ctrl_title).setVisibility(View.GONE);
			findViewById(R.id.listview).setVisibility(View.GONE);
			
			// The history is reloaded on every switch, so keywords added by startQuery show up.
			mKeyAdapter.setNameDatas(KeywordHandle.getInstance().mListKey);
			mKeyAdapter.notifyDataSetChanged();
			mKeyListView.setSelection(0);
			
		}
		else
		{
			mBtsearchkey.setVisibility(View.GONE);
			mBtclearkey.setVisibility(View.GONE);
			
			findViewById(R.id.ctrl_title).setVisibility(View.VISIBLE);
			
			if(  Start.getInstance().mSelectedCountryID.compareToIgnoreCase("twn") == 0 )
			{
				findViewById(R.id.ctrl_searchmode).setVisibility(View.VISIBLE);
			}
			// The category grid reappears only in POI mode.
			if( mSelectType == 0 )
			{
				findViewById(R.id.view_commend_feature_types).setVisibility(View.VISIBLE);
			}
			
			findViewById(R.id.listview).setVisibility(View.VISIBLE);
			findViewById(R.id.ctrl_keywordlist).setVisibility(View.GONE);
		}
		
	}

	private void changeDataType(int checkedId)
	{
		// Mode before this change, kept so a query runs only when the mode actually switches.
		int nType  = mSelectType;
		
		if(checkedId  == R.id.btn_searchmode_poi  )
		{//搜POI
			mSelectType = 0;
			findViewById(R.id.view_commend_feature_types).setVisibility(View.VISIBLE);
			findViewById(R.id.null_divide).setVisibility(View.GONE);
			
		}
		else if(checkedId  == R.id.btn_searchmode_housenumber )
		{//搜门牌号
			mSelectType = 1;
			findViewById(R.id.view_commend_feature_types).setVisibility(View.GONE);
			findViewById(R.id.null_divide).setVisibility(View.VISIBLE);
		}
		
		if( nType != mSelectType )
		{
			mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			startQuery();
		}
		
	}
	/**
	 * Request code used when opening PoiInfoActivity.
	 */
	static final int request_poi_info = 114;
	/**
	 * Tries three detail screens in order: a featured spot within 200 (in getDistance's units)
	 * whose name matches, then an iPeen record with a matching name, and otherwise PoiInfoActivity
	 * with nearby POIs.
	 */
	protected void onListItem(int pos)
	{
		
		mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Ignores positions outside the current result list.
		if( pos<0 || pos>=Start.getInstance().mPOIResult.size() )
			return;
		NavFrameSDK.POIDescription poi = Start.getInstance().mPOIResult.get(pos);
		final double lon = Start.getInstance().mPOIResult.get(pos).position.lon;
		final double lat = Start.getInstance().mPOIResult.get(pos).position.lat;
		
		String name = Start.getInstance().mPOIResult.get(pos).name;
		// A name with a newline holds two variants: "A\nB" becomes "A", or "B" when isGAT is true
		// for the selected country.
		if( name.contains("\n"))
		{
			String[] sti2 =name.split("\n");
			name = sti2[0];
			if(Start.getInstance().isGAT(Start.getInstance().mSelectedCountryID)  )
			{
				name = sti2[1];
			}
		}
		
		// Fills mItemDatastip with spots matching the name.
		CommendFeatureSpotList.getInstance().loadByKeywordfortip(name);
		ArrayList<CommendFeatureSpotData> potlist = CommendFeatureSpotList.getInstance().mItemDatastip;

		if( potlist!=null && potlist.size()>0 )
		{
			int distance = 0;
			for(CommendFeatureSpotData item: potlist )
			{
				distance = (int) Start.getInstance().getDistance( new LonLat(lon,lat), new LonLat( item.dLon, item.dLat ));
				if( distance<200 )
				{
					// Matches exactly against either trimmed spot name, and the first matching
					// spot wins.
					if( name.compareTo(item.strName.trim() ) ==0
						|| name.compareTo(item.strZName.trim() ) ==0 )
					{
						showSpotPosInfo(item);
						return;
					}
				}
			}
		}
		
		// A code longer than one character marks a POI with iPeen data; finishedSearch uses the
		// same test for showIcon.
		String ipeenPoiCode = Start.getInstance().getIpeenPoiCode(poi);
		
		if( ipeenPoiCode.length()>1 )
		{
			LonLat center = new LonLat(lon, lat);
			ArrayList<IPeenDB.IPeenData> ipdslist = IPeenDB.get().getNearMeishi(center, ipeenPoiCode);
			int size = ipdslist.size();
			IPeenDB.IPeenData data;
			for( int i=0; i<size; i++)
			{				
				data = ipdslist.get(i);
				// The name match ignores case, and the record is handed to CCIntroActivity through
				// its static field before that activity starts.
				if( data.name.compareToIgnoreCase(name) ==0  )
				{
					CCIntroActivity.mData = data;
					Intent intent  = new Intent(this, CCIntroActivity.class);
					startActivityForResult(intent, 1);
					return;
				}
			}
		}
		{
			// Fallback: nearby POIs are stored in Start.mTipPoiList for PoiInfoActivity, and the
			// unsplit result name is passed as "tipname".
			Start.getInstance().mTipPoiList =Start.getInstance().getNearPoi(new LonLat(lon, lat),false);
			
			Intent intent  = new Intent(this, PoiInfoActivity.class);
			intent.putExtra("tipname", poi.name);

			startActivityForResult(intent, request_poi_info);
		}
		
	}
	private void showSpotPosInfo(CommendFeatureSpotData intro) {
		if( intro != null )
		{
			String[] Cats = this.getResources().getStringArray(R.array.overlay_type_names);
			intro.strType.compareTo(Cats[4]);
			
		    // The spot is passed as the "intro" extra with request code 10.
		    Intent intent = new Intent(this, FeatureSpotIntroActivity.class);
		    intent.putExtra("intro", intro);    
		    startActivityForResult(intent,10);
		}
	}	
	protected void onKeyWordChange()
	{
		startQuery();
	}
	/**
	 * Unhighlights the previous category, highlights the new one, redraws the grid, then queries
	 * with the new category.
	 */
	private void onTypeClick(int id) {
		
			if( mPreSelectType>=0 && mPreSelectType<mTypeList.size())
			{
				mTypeList.get(mPreSelectType).setSelected(false);
			}
			
			mTypeList.get(id).setSelected(true);
			mPreSelectType = id;
			mgv.notifyDataChanged();
			
		mTypeIndex = id;
		
		
		
		startQuery();
	}
	
	
	public void onSearch(View v)
	{
		onKeyWordChange();
	}
	
	/**
	 * Clearing the text does not start a query.
	 */
	public void onClearkey(View v)
	{
		mInput.setText("");
	}

	@Override
	public void finish() {
		
		// The keyword history is saved here, so every exit through finish, including onBack, the
		// back key and the result handlers, saves it.
		KeywordHandle.getInstance().save();
		super.finish();
	}
	public void onBack(View v)
	{
		setResult(105);
		finish();
	}
	
	private void startQuery()
	{
		// Ignores new triggers while a query is running; finishedSearch clears the flag.
		if( mIsSearching )
		{
			return;
		}
		mIsSearching =true;
		
		mInputMethodManager.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		
		SearchParm sp = new SearchParm();
		sp.dLon = mSearchCenterLon;
		sp.dLat = mSearchCenterLat;
		POITypeObj t = mPOITypeObjList.get(mTypeIndex);
		
		if( Start.getInstance().isTWN() )
		{
			sp.poiType = t.strType2;
		}
		else
		{
			sp.poiType = t.strType1;
		}

		// House-number mode overrides the category type.
		if( mSelectType == 1 )
		{//门牌号
			sp.poiType = "42. Address";
		}
		mIsTWNMengzhi = false;
		
		// Marks a "twn" house-number search, so the background thread can retry with a shorter
		// keyword.
		if( sp.poiType.compareToIgnoreCase("42. Address")==0 
				&& Start.getInstance().mSelectedCountryID.compareToIgnoreCase("twn") == 0)
		{
			mIsTWNMengzhi = true;
		}
		
		// Range rules apply in order, and later rules override earlier ones: base 50000, or 500000
		// when isTWN; 3000 for an empty keyword; 100000 for category 8; 50000 in house-number
		// mode. Example: isTWN, empty keyword, category 8, POI mode gives 500000, then 3000, then
		// 100000.
		sp.range = 50000;
		
		if( Start.getInstance().isTWN() )
		{
			sp.range = 500000;
		}
		
		sp.keyword = mInput.getText().toString();
		
		if( sp.keyword.length()<1 )
		{
			sp.range = 3000;
		}
		else
		{
			// Non-empty keywords go into the history before truncation, so the history keeps the
			// full text.
			KeywordHandle.getInstance().add(sp.keyword);
		}
		
		if( mTypeIndex==8 )
		{
			sp.range = 100000;
		}
		
		if( mSelectType==1 )
		{
			sp.range = 50000;
		}
		
		// The query keyword is cut to its first 20 characters.
		if( sp.keyword.length() >20 )
		{
			sp.keyword = sp.keyword.substring(0, 20);
		}
		// The parameters go into the singleton; the background thread reads and may rewrite the
		// keyword there.
		Start.getInstance().mSearchParm = sp;
		// Replaces any dialog left by an earlier query.
		if( mPB!=null )
		{
			mPB.cancel();
			mPB = null;
		}
		mPB = ProgressDialog.show(this, "正在查询", "查询中...");
		
		 new Thread(new Runnable(){

			@Override
			public void run() 
			{
				try
				{
					Thread.sleep(250);
				} catch (InterruptedException e)
				{
					
					e.printStackTrace();
				}
				
				// nearQuery fills Start.mPOIResult, which finishedSearch reads on the main thread.
				Start.getInstance().nearQuery(false);
				// 门牌号无结果时，截取到“路”或“街”为止再查一次
				if( mIsTWNMengzhi && Start.getInstance().mSearchParm.keyword.length()>1 && Start.getInstance().mPOIResult.size()<1 )
				{
					// Cuts the keyword after the first 路, or after 街 when 路 is absent or at index
					// 0. Example: "X路Y" gives index 1, so the retry keyword is "X路". If neither is
					// found after index 0, no retry runs.
					int keyn = Start.getInstance().mSearchParm.keyword.indexOf("路");
					if( keyn<1 )
						keyn = Start.getInstance().mSearchParm.keyword.indexOf("街");
					
					if( keyn>0 )
					{
						// The notice toast is posted before the retry starts.
						mHandler.sendEmptyMessage(1103);
						
						Start.getInstance().mSearchParm.keyword = Start.getInstance().mSearchParm.keyword.substring(0, keyn+1);
						Start.getInstance().nearQuery(false);
					}
						
					
					
				}
				
				// Sent after the first query, or after the retry if one ran, so the results always
				// reflect the last query.
				mHandler.sendEmptyMessage(1100);
			}
			 
		 }).start();
	}
	
	LonLat mCenterLL;
	
	static final int msq_finished_Search = 1100;
	static final int msq_tipmengzhi_Search = 1103;
	/**
	 * Runs on the thread that created the activity, so UI work from the search thread reaches the
	 * views through these messages.
	 */
	Handler mHandler  = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			if( msg.what == msq_finished_Search )
			{
				finishedSearch();
			}
			else if( msg.what == msq_tipmengzhi_Search )
			{
				Toast.makeText(SearchActivity.this, "此门牌号查询无结果，将继续搜索近似门牌！", Toast.LENGTH_LONG).show();
				
				
				
			}
			
		}
	};
	
	boolean mIsSearching  =false;
	
	boolean mIsTWNMengzhi = false;
	
	/**
	 * Builds rows from the shared results, dismisses the progress dialog, shows the results view
	 * and re-enables searching.
	 */
	protected void finishedSearch()
	{
		if( mPB!=null )
		{
			mPB.dismiss();
			mPB = null;
		}

		
		List<SearchResultItemAdapter.POIDesc> poiList = new ArrayList<SearchResultItemAdapter.POIDesc>();
		for(int i=0; i<Start.getInstance().mPOIResult.size(); i++)
		{
			SearchResultItemAdapter.POIDesc item = new SearchResultItemAdapter.POIDesc();
			NavFrameSDK.POIDescription poidata = Start.getInstance().mPOIResult.get(i);
			
			
			item.name = poidata.name;
			item.owner = poidata.owner;
			
			
			LonLat poill = new LonLat( poidata.position.lon, poidata.position.lat  );
			item.pos = poill;
			// Direction and distance are measured from mCenterLL, the map center captured in
			// onCreate.
			item.direct = Start.getInstance().getDirection(mCenterLL, poill);
			
			final int distance = (int) Start.getInstance().getDistance(mCenterLL, poill);
			
			item.distance = Start.getInstance().getDistanceString(distance);
			
			item.index = i;
			
			if( poidata.address != null )
			{
				item.addr = poidata.address;
			}
			
			// For names with 路 or 街 the address column shows the owner instead of the address,
			// overriding the assignment above. Otherwise a null address becomes "".
			if( !item.name.contains("路") && !item.name.contains("街"))
				item.addr = poidata.address != null ? poidata.address : "";
			else
			{
				item.addr = poidata.owner;
			}
			
			
			if( poidata.tel != null )
			{
				item.phone = poidata.tel;
			}
			
			

			String ipeenPoiCode = Start.getInstance().getIpeenPoiCode(poidata);
			if( ipeenPoiCode.length()>1 )
			{
				item.showIcon = true;
			}
			
			
			poiList.add(item);
		}

		mAdapter.setDataList(poiList);
		
		mAdapter.notifyDataSetChanged();
		
		// An empty result only shows a toast; the view still switches to the (empty) result list.
		if( Start.getInstance().mPOIResult.size()<=0 )
		{
			Toast.makeText(this, "查询无结果", Toast.LENGTH_SHORT).show();
		}
		
		listView.setSelection(0);
		
		
		setKeyboardUI(false);
		
		// Cleared last, after the views are updated, so a new query can start.
		mIsSearching = false;
		
	}
	
	
	
	
	
	public void onChangeCity(View v)
	{
		Log.d("THZ","click city change");
		Intent intent  = new Intent( this, CitySelectActivity.class);
		intent.putExtra("curCity", Start.getInstance().mSelCityName);
		// Request code 0; the city screen signals a change with result 111, handled in
		// onActivityResult.
		startActivityForResult(intent, 0);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key closes with result 105, the same as onBack; other keys get the default
		// handling.
		boolean bt1 = false;
		if( event.getKeyCode()==KeyEvent.KEYCODE_BACK )
		{
			setResult(105);
			finish();
			bt1 = true;
		}
		else
		{
			bt1 = super.onKeyDown(keyCode, event);
		}
		
		return bt1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 111 means the city changed: refresh the title and search center from Start, then query
		// again.
		if( resultCode == 111 )
		{
			
			mTvCurCity.setText(Start.getInstance().mSelCityName);
			
			mSearchCenterLon = Start.getInstance().mCityPosition.lon;
			mSearchCenterLat = Start.getInstance().mCityPosition.lat;
			
			startQuery();
			return;
		}
		else if (resultCode == 106) {
			setResult(106);
			finish();
			return;
		} else if (resultCode == 113) {
			setResult(113);
			finish();
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/****
	*
	* 以下为统计代码
	*
	****/
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the session to the analytics library; paired with the call in onPause.
		MobclickAgent.onResume(this) ;
	 }
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this) ;
	}
	
	
}
