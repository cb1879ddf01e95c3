/*
 * Lets the user pick a route point from their own location, the map, a nearby search, favorites,
 * history or a keyword search, and hands it to RoutePlanDataHandle as a start, a replacement
 * destination or an extra destination. The mode and pos extras decide both the title and which
 * RoutePlanDataHandle call doAddRoutePoint makes. A keyword search swaps the function and history
 * lists for a result list and runs DoQueryTask in the background. Results live in Start's shared
 * mPOIResult, which onSearchResultItem reads again by position. Choosing a point here ends with
 * result code 107, and a 107 from a child screen is passed up the same way.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.PlanFuncAdapter;
import com.dordero.adapters.PlanHistoryAdapter;
import com.dordero.adapters.SearchAroundItemAdapter;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SearchParm;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddRoutePointActivity extends BaseActivity {

	/**
	 * Mode values compared against mMode; callers pass one of them as the mode extra.
	 */
	public static int SET_START = 1;
	public static int	SET_DEST  = 2;
	public static int ADD_DEST	  = 3;
	/**
	 * Kept in a field so a new query can cancel a progress dialog left over from an earlier one.
	 */
	ProgressDialog mPB;
	private Button mBtsearchkey;
	private Button mBtclearkey;
	private AutoCompleteTextView mInput;
	ListView mListFunc;
	PlanFuncAdapter mFuncAdapter;
	ArrayList<PlanFuncAdapter.PlanFuncItem> mItems;
	ListView mListSearch;
	SearchAroundItemAdapter mSearchAdapter;
	ListView mListHistory;
	PlanHistoryAdapter mHistoryAdapter;

	/**
	 * These defaults hold only when the intent has no extras; with extras, a missing mode or pos
	 * reads as 0.
	 */
	private int mMode = ADD_DEST;
	private int mPos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addroutepoint);
		
		mInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mMode = b.getInt("mode");
			mPos = b.getInt("pos", 0);

			// launchChangeDest supplies preName so the current destination name starts in the
			// search box.
			String preName = b.getString("preName");
			if (preName != null) {
				mInput.setText(preName);
			}
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		// Any mode other than SET_START or SET_DEST, including 0, gets the add-destination title.
		if (mMode == SET_START)
			title.setText("设置起点");
		else if (mMode == SET_DEST)
			title.setText("修改目的地");
		else
			title.setText("添加目的地");
		
		mListFunc = (ListView) findViewById(R.id.listview_func);
		mListHistory = (ListView) findViewById(R.id.listview_history);
		mListSearch = (ListView) findViewById(R.id.listview_searchresult);
		
		mItems = new ArrayList<PlanFuncAdapter.PlanFuncItem>();
		// Each item's list index is the pos that onFunc receives, so 0 runs onMyLocation and 3
		// runs onFav; reordering these calls needs the same change in onFunc.
		addItem(R.drawable.icon_mylocation, "我的位置");
		addItem(R.drawable.icon_maplocation, "地图选点");
		addItem(R.drawable.icon_nearlocation, "周边选点");
		addItem(R.drawable.icon_favlocation, "收藏选点");
		mFuncAdapter = new PlanFuncAdapter(this, mItems);
		mFuncAdapter.setListener(new PlanFuncAdapter.PlanFuncListener() {

			@Override
			public void onFunc(int pos) {
				if (pos == 0) {
					onMyLocation();
				} else if (pos == 1) {
					onMap();
				} else if (pos == 2) {
					onNear();
				} else if (pos == 3) {
					onFav();
				} 
			}
			
		});
		mListFunc.setAdapter(mFuncAdapter);
		
		mHistoryAdapter = new PlanHistoryAdapter(this);
		mHistoryAdapter.setListener(new PlanHistoryAdapter.HistoryItemListener() {

			@Override
			public void onEmpty() {
				alertClearHistory();
			}

			@Override
			public void onDelFav(HistoryData histData) {
				// Updates favorites, then redraws the history list so each row reflects the
				// change.
				FavoriteFileHandle.getInstance().deleteByHist(histData);
				mHistoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAddFav(HistoryData histData) {
				FavoriteFileHandle.getInstance().addByHist(histData);
				mHistoryAdapter.notifyDataSetChanged();
			}

			@Override
			public void onItem(HistoryData histData) {
				// The history entry is used as the point as it is, then 107 tells the caller a
				// point was set.
				doAddRoutePoint(histData);
				setResult(107); finish();
			}
		});
		mListHistory.setAdapter(mHistoryAdapter);
				
		mSearchAdapter = new SearchAroundItemAdapter(this);
		mListSearch.setAdapter(mSearchAdapter);
		mListSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position equals the index into mPOIResult because onPostExecute builds
				// the rows in that order.
				onSearchResultItem(position);
			}
		});
		
		mBtsearchkey = (Button) findViewById(R.id.searchkey_btn);
		mBtsearchkey.setVisibility(View.GONE);
		mBtclearkey = (Button) findViewById(R.id.clearkey_btn);
		mBtclearkey.setVisibility(View.GONE);
		
		//监听键盘弹出
		final View activityRootView = findViewById(R.id.addroutepoint_layout);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private int preHeight = 0;

					@Override
					public void onGlobalLayout() {
						// A gap of more than 100 px between the root view and this layout is taken
						// as the keyboard being open; with a 1920 px root and a 1200 px layout the
						// gap is 720, so the search and clear buttons appear.
						int heightDiff = activityRootView.getRootView().getHeight() 
								- activityRootView.getHeight();
						System.out.println("height differ = " + heightDiff);
						// preHeight limits visibility changes to the moments when the gap changes,
						// since global layout fires often.
						if (preHeight != heightDiff) {
							preHeight = heightDiff;
							if (heightDiff > 100) {
								mBtsearchkey.setVisibility(View.VISIBLE);
								mBtclearkey.setVisibility(View.VISIBLE);
							} else {
								mBtsearchkey.setVisibility(View.GONE);
								mBtclearkey.setVisibility(View.GONE);
							}
						}
					}
				});
		
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT  ||
			        actionId == EditorInfo.IME_ACTION_DONE    ||
			        actionId == EditorInfo.IME_ACTION_GO      ||
			        actionId == EditorInfo.IME_ACTION_SEARCH ) {
					startQuery();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
	}/* onCreate */
	
	/**
	 * The confirmation appears only when stored history is non-empty; confirming clears it and
	 * redraws the list, and cancel does nothing.
	 */
	protected void alertClearHistory() {
		if (HistoryFileHandle.getInstance().getNativeHistory().size() > 0) {
			new AlertDialog.Builder(this)
			  .setTitle(getString(R.string.dlg_title))
			  .setMessage("您确认清空所有历史记录吗？")
			  .setPositiveButton(getString(R.string.yes),
					       new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HistoryFileHandle.getInstance().clearNativeHistory();
						mHistoryAdapter.notifyDataSetChanged();
					}
					       })
			   .setNegativeButton(getString(R.string.cancel), null)
			   .show();
		}
	}

	/**
	 * Maps mMode to a RoutePlanDataHandle call: ADD_DEST appends, SET_DEST replaces the
	 * destination at mPos, and any other value, including 0, sets the start.
	 */
	private void doAddRoutePoint(HistoryData his) {
		if (mMode == ADD_DEST) {
			RoutePlanDataHandle.getInstance().addDest(his);
		} else if (mMode == SET_DEST) {
			RoutePlanDataHandle.getInstance().changeDest(his, mPos);
		} else {
			RoutePlanDataHandle.getInstance().setStart(his);
		}
	}
	
	
	protected void onSearchResultItem(int position) {
		if (Utils.isFastDoubleClick())
			return;
		
		// Bounds are checked against the shared result list as it is now, which a later query may
		// have replaced.
		if (position < 0 || position >= Start.getInstance().mPOIResult.size())
			return;

		// Only the POI's position and name are copied into the HistoryData passed on.
		HistoryData his = new HistoryData();

		double dlon = Start.getInstance().mPOIResult.get(position).position.lon;
		double dlat = Start.getInstance().mPOIResult.get(position).position.lat;
		String name = Start.getInstance().mPOIResult.get(position).name;
		his.setLl(new LonLat(dlon, dlat));
		his.setName(name);
		
		doAddRoutePoint(his);
		setResult(107); finish();
	}

	/**
	 * Uses request code 3 and sends no pos or preName, so onCreate reads mPos as 0.
	 */
	public static void launch(Activity context, int type) {
		Intent intent = new Intent(context, AddRoutePointActivity.class);
		intent.putExtra("mode", type);
		context.startActivityForResult(intent, 3);
	}
	
	/**
	 * Opens the screen to edit an existing destination: posIndex is its index for changeDest and
	 * name fills the search box.
	 */
	public static void launchChangeDest(Activity context, int type, int posIndex, String name) {
		Intent intent = new Intent(context, AddRoutePointActivity.class);
		intent.putExtra("mode", type);
		intent.putExtra("pos", posIndex);
		intent.putExtra("preName", name);
		context.startActivityForResult(intent, 3);
	}
	
	protected void onFav() {
	  if (Utils.isFastDoubleClick())
		  return;
	  
	  Intent fav = new Intent(this, NewFavActivity.class);
	  
	  // Passes mode and position on under the TypeFlag and DestIndex keys; a 107 result returns
	  // through onActivityResult.
	  fav.putExtra("TypeFlag", mMode);
	  fav.putExtra("DestIndex", mPos);
	  
	  startActivityForResult(fav, 3);
	}
	
	protected void onNear() {
		Intent search = new Intent(this, SearchAroundActivity.class);
		search.putExtra("mode", mMode);
		search.putExtra("pos", mPos);
		startActivityForResult(search, 3);
	}

	protected void onMap() {
		if (Utils.isFastDoubleClick())
			return;
		
		Intent intent2 = new Intent(this, NaviActivity.class);
		intent2.putExtra("TypeFlag",mMode);
		intent2.putExtra("DestIndex", mPos);
		
		// showOnmap with the current map center asks NaviActivity to show the map around where it
		// is now centred.
		intent2.putExtra("showOnmap", true);
		intent2.putExtra("mapcenterlon",Start.getInstance().getMapCenter().GetLon());
		intent2.putExtra("mapcenterlat",Start.getInstance().getMapCenter().GetLat());
		
		startActivityForResult(intent2, 3);
	}
	
	protected void onMyLocation() {
		
		if (Utils.isFastDoubleClick())
			return;

		HistoryData his = new HistoryData();

		// The point is the preview position stored in the system settings, named with the
		// current-position string.
		double dlon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double dlat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		his.setLl(new LonLat(dlon, dlat));
		his.setName(getString(R.string.the_current_position));
		
		doAddRoutePoint(his);
		setResult(107); finish();
	}
	
	private void addItem(int id, String text) {
		PlanFuncAdapter.PlanFuncItem item = new PlanFuncAdapter.PlanFuncItem();
		item.imgId = id; item.text = text;
		mItems.add(item);
	}
	
	/**
	 * deal back key
	 * @param v
	 */
	public void onBack(View v) {
		// With the result list hidden the screen closes and still returns 107; with it shown, back
		// only leaves search mode.
		if (mListSearch.getVisibility() == ListView.GONE) {
			setResult(107);
			finish();
		} else {
			backFromInputMode();
		}
	}
	
	/**
	 * catch back key press
	 */
	@Override
	public void onBackPressed() {
		// Sends the hardware back key through onBack instead of BaseActivity's plain finish; the
		// view argument is not used.
		onBack(null);
	}

	/**
	 * backing from search POI result list
	 */
	public void backFromInputMode() {
		// Undoes startQuery's view swap, clears the box and hides the keyboard.
		mListSearch.setVisibility(View.GONE);
		mListFunc.setVisibility(View.VISIBLE);
		mListHistory.setVisibility(View.VISIBLE);
		mInput.setText("");
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onClearkey(View v) {
		mInput.setText("");
	}
	
	public void onSearch(View v) {
		String key = mInput.getText().toString();
		// An empty keyword only shows a toast, and no query runs.
		if (key.length() == 0) {
			alertErr("您未输入查询关键词!");
		} else {
			startQuery();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes a 107 from any child screen on and closes; super still runs so BaseActivity
		// handles its own codes.
		if (107 == resultCode) {
			this.setResult(107);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void startQuery() {
		// The lists are swapped before the query starts, so results show where the function and
		// history lists were.
		mListSearch.setVisibility(View.VISIBLE);
		mListFunc.setVisibility(View.GONE);
		mListHistory.setVisibility(View.GONE);
		new DoQueryTask().execute((Void) null);
	}
	
	public class DoQueryTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancels any dialog left from an earlier query before showing a new one, so only one
			// stays open.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			mPB = ProgressDialog.show(AddRoutePointActivity.this, "正在查询", "查询中...");
		}
			
		@Override
		protected Boolean doInBackground(Void... param) {
			// The search is centred on Start's city position with range 100000 and poiType "All
			// POI", using the typed keyword.
			SearchParm sp = new SearchParm();
			sp.dLon = Start.getInstance().mCityPosition.lon;
			sp.dLat = Start.getInstance().mCityPosition.lat;
			sp.poiType = "All POI";
			sp.range = 100000;
			sp.keyword = mInput.getText().toString();
			// Set on Start before nearQuery(false) runs; a negative return becomes false.
			Start.getInstance().mSearchParm = sp;
			int ret = Start.getInstance().nearQuery(false);
			
			if(ret < 0){
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The list is rebuilt from mPOIResult whatever the result is, and an empty list brings
			// the no-results toast.
			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}
			
			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(mInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			List<SearchAroundItemAdapter.POIDesc> poiList = new ArrayList<SearchAroundItemAdapter.POIDesc>();
			LonLat center = Start.getInstance().getMapCenter();
			for (int i = 0; i < Start.getInstance().mPOIResult.size(); i++) {
				SearchAroundItemAdapter.POIDesc item = new SearchAroundItemAdapter.POIDesc();
				NavFrameSDK.POIDescription poidata = Start.getInstance().mPOIResult.get(i);
				item.name = poidata.name;

				//direction of the POI relative to the map center
				LonLat poill = new LonLat(poidata.position.lon, poidata.position.lat);
				item.direct = Start.getInstance().getDirection(center, poill);
				//distance text from the POI rank
				item.distance = Start.getInstance().getDistanceString(poidata.rank);
				// index keeps this POI's position in mPOIResult so a tapped row can be traced back
				// to it.
				item.index = i;
				// Address and phone are copied only when present, and otherwise keep the POIDesc
				// defaults.
				if (poidata.address != null)
					item.addr = poidata.address;
				if (poidata.tel != null)
					item.phone = poidata.tel;

				poiList.add(item);
			}
			mSearchAdapter.setDataList(poiList);
			mSearchAdapter.notifyDataSetChanged();
			
			if(Start.getInstance().mPOIResult.size() <= 0)
				alertErr("查询无结果");
			
			super.onPostExecute(result);
		}
	}

	void alertErr(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reports this page's resume and pause to MobclickAgent analytics.
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

}
