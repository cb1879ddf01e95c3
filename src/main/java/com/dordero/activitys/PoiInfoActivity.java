/*
 * Shows details for one entry of the shared tip POI list held by Start and lets the user act on
 * it. onCreate builds two parallel display columns from each entry's name, picks the entry that
 * matches the "tipname" extra, and showPosInfo copies the chosen entry into mPoiData and the text
 * views. Every action handler reads mPoiData, so showPosInfo must run before any of them.
 * checkIsfav keeps the two favorite buttons in step with the favorite store. The navigation and
 * search actions close the screen with a result code for the caller.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.ListA2VAdapter;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.StayFileHandle;
import com.dordero.model.StayHotelData;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 兴趣点详情页
 */
public class PoiInfoActivity extends BaseActivity {
	private ListA2VAdapter mAdapter = null;
	private ListView mListView;
	private TextView mPoiName;
	private TextView mPoiAddr;
	private TextView mPoiPhone;

	/**
	 * First and second lines of each entry's name. They stay index-aligned with Start's
	 * mTipPoiList, so a list position selects the same POI.
	 */
	private ArrayList<String> mListText = new ArrayList<String>();
	private ArrayList<String> mListText2 = new ArrayList<String>();

	/**
	 * The entry currently shown. showPosInfo replaces it, and every action handler reads it to
	 * build favorite, stay, route and navigation data.
	 */
	private NavFrameSDK.POIDescription mPoiData = NavFrameSDK.getInstance().new POIDescription();
	private int mTipIndex = 0;
	private Button mAddfav, mAddfav2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_poiinfo);

		onInitUI();
		
		Intent intent = getIntent();
		String tipname = "";
		Bundle b = intent.getExtras();
		if(b!= null){
			tipname = b.getString("tipname");
			if (tipname == null)
				tipname = "";
		}
		// -1 marks that no match has been found yet. The loop takes the first entry whose name
		// contains tipname. An empty tipname is contained in any string, so with a non-empty list
		// entry 0 is picked.
		mTipIndex = -1;

		int nSize = Start.getInstance().mTipPoiList.size();
		for (int i = 0; i < nSize; i++) {
			String subInfo = Start.getInstance().mTipPoiList.get(i).name;
			// A name such as "A\nB" puts "A" in the first column and "B" in the second. A name
			// with no line break gets an empty second line.
			String[] subText = subInfo.split("\n");
			mListText.add(subText[0]);
			if (subText.length > 1)
				mListText2.add(subText[1]);
			else
				mListText2.add("");
			if (subInfo.contains(tipname)&&mTipIndex < 0)
				mTipIndex = i;
		}
		// no matching entry: insert the tip name at the map center as the first item
		if (mTipIndex < 0){
			mTipIndex = 0;
			String[] subText = tipname.split("\n");
			mListText.add(0, subText[0]);
			if (subText.length > 1)
				mListText2.add(0, subText[1]);
			else
				mListText2.add(0, "");
			
			NavFrameSDK.POIDescription mPoiDesp = NavFrameSDK.getInstance().new POIDescription();
			mPoiDesp.name = tipname;
			mPoiDesp.position.lon = Start.getInstance().getMapCenter().GetLon();
			mPoiDesp.position.lat = Start.getInstance().getMapCenter().GetLat();
			// The new entry goes to index 0 of the shared list as well as both columns, so list
			// position 0 still maps to it.
			Start.getInstance().mTipPoiList.add(0,mPoiDesp);
			mPoiData = mPoiDesp;
		}

		mAdapter = new ListA2VAdapter(this, mListText,mListText2);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fast repeated taps are dropped here, as they are in every button handler below.
				if(!Utils.isFastDoubleClick())
					showPosInfo(position);
			}
		});

		showPosInfo(mTipIndex);
	}

	private void onInitUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.poiinfo_title_text);
		mPoiName = (TextView) findViewById(R.id.poiinfo_item_name);
		mPoiAddr = (TextView) findViewById(R.id.poiinfo_item_addr);
		mPoiPhone = (TextView) findViewById(R.id.poiinfo_item_phone);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);

		mAddfav = (Button) findViewById(R.id.btn_add_fav);
		mAddfav2 = (Button) findViewById(R.id.btn_add_fav2);
	}

	private void showPosInfo(int index) {
		if (Start.getInstance().mTipPoiList == null)
			return;

		int size = Start.getInstance().mTipPoiList.size();
		if (size < 1)
			return;

		// An out-of-range index falls back to the first entry. For example, index 5 with 3 entries
		// shows entry 0 and resets mTipIndex.
		if (index < 0 || index >= size) {
			index = 0;
			mTipIndex=0;
		}

		mPoiData = Start.getInstance().mTipPoiList.get(index);
		mPoiName.setText(mPoiData.name);
		// For the country ID "TWN", compared ignoring case, the owner text is shown in front of
		// the address.
		if (Start.getInstance().mSelectedCountryID.compareToIgnoreCase("TWN") == 0) {
			mPoiAddr.setText(mPoiData.owner + mPoiData.address);
		} else {
			mPoiAddr.setText(mPoiData.address);
		}
		// Several numbers separated by semicolons are shown one per line, so "1;2" becomes two
		// lines.
		String tel = mPoiData.tel.replace(";", "\n");
		mPoiPhone.setText(tel);
		// Runs after mPoiData changes, so the favorite buttons describe the POI now shown.
		checkIsfav();
	}

	public void onClickedSearchArround(View v) {
		if(Utils.isFastDoubleClick())
			return;
		
		setResult(113);
		finish();
	}

	/* toggles the POI as a stay point */
	public void onClickedSetassp(View v) {
		if(Utils.isFastDoubleClick())
			return;

		StayHotelData mFavItem = new StayHotelData();
		mFavItem.name = mPoiData.name;
		mFavItem.lon = mPoiData.position.lon;
		mFavItem.lat = mPoiData.position.lat;
		mFavItem.address = mPoiData.address;
		// Acts as a toggle: a matching entry already in the stay store is removed, otherwise this
		// POI is added.
		if (StayFileHandle.getInstance().haveSameData(mFavItem)) {
			StayFileHandle.getInstance().delete(mFavItem);
			Toast.makeText(this, getString(R.string.fav_delete_stay_success), Toast.LENGTH_SHORT).show();
		}else{
			StayFileHandle.getInstance().add(mFavItem);
			Toast.makeText(this, getString(R.string.fav_add_stay_success), Toast.LENGTH_SHORT).show();
		} 
	}

	public void onAddRoute(View v) {
		if(Utils.isFastDoubleClick())
			return;

		HistoryData mhis = new HistoryData();
		mhis.name = mPoiData.name;
		mhis.lon = mPoiData.position.lon;
		mhis.lat = mPoiData.position.lat;
		mhis.address = mPoiData.address;
		RoutePlanDataHandle.getInstance().addDest(mhis);

		// The destination is added to RoutePlanDataHandle before RoutePlanActivity is launched
		// with argument 3.
		RoutePlanActivity.launch(this, 3);
	}

	public void onClickedToNavi(View v) {
		if(Utils.isFastDoubleClick())
			return;

		// Replaces any earlier destination array with a single destination built from mPoiData.
		// The start is then cleared and car route options are set before finishing with result
		// 106.
		Start.getInstance().mNavDest = new NavFrameSDK.NavDest[1];
		Start.getInstance().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();

		Start.getInstance().mNavDest[0].pos.lon = mPoiData.position.lon;
		Start.getInstance().mNavDest[0].pos.lat = mPoiData.position.lat;
		Start.getInstance().mNavDest[0].name = mPoiData.name;
		Start.getInstance().mNavDest[0].eid = 0;

		Start.getInstance().clearNavStart();
		Start.getInstance().setCarRouteOption();
		
		setResult(106);
		finish();
	}


	public void onAddNote(View v) {
		if(Utils.isFastDoubleClick())
			return;
		
		Intent mIntent = new Intent(PoiInfoActivity.this, ShowWenluActivity.class);
		mIntent.putExtra("favdata", getFavData());
		// Uses request code 1, and the outcome arrives in onActivityResult.
		startActivityForResult(mIntent, 1);
	}

	public void onAddfav(View v) {
		if(Utils.isFastDoubleClick())
			return;

		FavoriteData mFavItem = getFavData();
		FavoriteFileHandle.getInstance().add(mFavItem);
		Toast.makeText(this, this.getString(R.string.fav_collectsuccess), Toast.LENGTH_SHORT).show();

		// After adding, only the remove button is shown. onDelfav does the reverse.
		mAddfav.setVisibility(View.GONE);
		mAddfav2.setVisibility(View.VISIBLE);
	}

	public void onDelfav(View v) {
		if(Utils.isFastDoubleClick())
			return;

		FavoriteData mFavItem = getFavData();
		FavoriteFileHandle.getInstance().delete(mFavItem);
		Toast.makeText(this, this.getString(R.string.fav_uncollect), Toast.LENGTH_SHORT).show();

		mAddfav2.setVisibility(View.GONE);
		mAddfav.setVisibility(View.VISIBLE);
	}

	/* shows the add or remove favorite button depending on the current POI */
	private void checkIsfav() {
		FavoriteData mFavItem = getFavData();
		if (FavoriteFileHandle.getInstance().haveSameFav(mFavItem)) {
			mAddfav.setVisibility(View.GONE);
			mAddfav2.setVisibility(View.VISIBLE);
		} else {
			mAddfav2.setVisibility(View.GONE);
			mAddfav.setVisibility(View.VISIBLE);
		}
	}

	private FavoriteData getFavData() {
		FavoriteData mFavItem = new FavoriteData();
		mFavItem.name = mPoiData.name;
		mFavItem.lon = mPoiData.position.lon;
		mFavItem.lat = mPoiData.position.lat;
		mFavItem.address = mPoiData.address;
		mFavItem.phoneNum = mPoiData.tel;
		mFavItem.countryID = Start.getInstance().mSelectedCountryID;
		try {
			// pcode is built from the first four bytes decoded with the GBK charset. If that
			// charset is unavailable, the exception is printed and pcode is not assigned.
			mFavItem.pcode = new String(mPoiData.pcode, 0, 4, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mFavItem;
	}

	private StayHotelData getStayData() {
		StayHotelData mFavItem = new StayHotelData();
		mFavItem.name = mPoiData.name;
		mFavItem.lon = mPoiData.position.lon;
		mFavItem.lat = mPoiData.position.lat;
		mFavItem.address = mPoiData.address;
		mFavItem.countryID = Start.getInstance().mSelectedCountryID;
		try {
			mFavItem.pcode = new String(mPoiData.pcode, 0, 4, "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return mFavItem;
	}

	public void onBack(View v) {
		setResult(105);
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(105);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that returns 106 passes that result on and closes this screen too. Any other
		// result re-checks favorite state, so the buttons match the store on return.
		if(resultCode == 106){
			setResult(106);
			finish();
		}else{
			checkIsfav();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
