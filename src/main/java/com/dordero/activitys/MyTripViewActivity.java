/*
 * Shows a swipeable list of trips built from five sample entries held in the data list. The
 * anonymous BaseAdapter draws each row with one background image, picked from files under
 * Start.RUNDIR, and the entry's name. A ListViewSwipeGesture attached as touch listener routes
 * gestures to swipeListener: a half swipe removes the entry and redraws, a full swipe only shows a
 * toast, and a tap opens TripDetailsActivity.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.naviframe.Start;
import com.dordero.util.ListViewSwipeGesture;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyTripViewActivity extends BaseActivity {
	private ListView _listView;
	/**
	 * Each entry is a map whose name key holds the row title; getView reads only that key.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private BaseAdapter baseAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytripview);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("我的行程");
		
		_listView=(ListView)findViewById(R.id.listview);
		// Sample rows whose names end in the suffixes 0 to 4.
		for (int i = 0; i < 5; i++)
		{
			HashMap<String,Object> itemData = new HashMap<String,Object>();
			itemData.put("name", "台湾5日游-"+i);
			data.add(itemData);
		}
		
		baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("DefaultLocale")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// Reuses a recycled row when the list offers one and inflates a new one only
				// otherwise.
				if( view == null ) {
					view = getLayoutInflater().inflate(R.layout.manager_group_list_item_parent, parent, false);
				}
				final Map<String, Object> itemData = (Map<String, Object>) getItem(position);
				ImageView tripImg = (ImageView) view.findViewById(R.id.iv_tripbk);
				String filepath = "";

				// The image path is picked in order: the default city's picture if one is named
				// and its file exists, else a file named after the selected country ID in upper
				// case, so an ID of ab gives RUNDIR/ccbmp/AB.
				String countryPic = Start.getInstance().getZCityPic(Start.getInstance().mDefaultCityName);
				if ( countryPic == null ) {
					filepath = Start.RUNDIR + "/ccbmp/" +Start.getInstance().mSelectedCountryID.toUpperCase();
				}else{
					filepath = Start.RUNDIR + "/ccbmp/" +countryPic;
					File file0 = new File(filepath);
					if (!file0.exists()) {
						filepath = Start.RUNDIR + "/ccbmp/" +Start.getInstance().mSelectedCountryID.toUpperCase();
					}
				}
				tripImg.setScaleType(ImageView.ScaleType.FIT_XY);
				File file0 = new File(filepath);
				// If even the fallback file is missing, the bundled drawable is set as the
				// background instead.
				if (file0.exists()) {
				
					BitmapUtils bitmapUtils = new BitmapUtils(MyTripViewActivity.this);
					bitmapUtils.display(tripImg, filepath);
				}else
				{
					tripImg.setBackgroundResource(R.drawable.countrypic);
				}
				
				TextView tripName = (TextView) view.findViewById(R.id.tv_tripname);
				tripName.setText(itemData.get("name").toString());
				return view;
			}

		};
		_listView.setAdapter(baseAdapter);
		ListViewSwipeGesture touchListener=new ListViewSwipeGesture(_listView, swipeListener, this);
		touchListener.SwipeType=ListViewSwipeGesture.Double;
		_listView.setOnTouchListener(touchListener);
	}
	
	ListViewSwipeGesture.TouchCallbacks swipeListener=new ListViewSwipeGesture.TouchCallbacks() {

		@Override
		public void FullSwipeListView(int position) {
			Toast.makeText(MyTripViewActivity.this, "Action_2", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void HalfSwipeListView(int position) {
			// Removing from data before notifying the adapter keeps getCount and the drawn rows in
			// step; the position must be a current index into data.
			data.remove(position);
			baseAdapter.notifyDataSetChanged();
			Toast.makeText(MyTripViewActivity.this, "删除", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void LoadDataForScroll(int count) {

		}

		@Override
		public void OnClickListView(int position) {
			onPopDetail();
		}

		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {

		}

	};

	public void onBack(View v){
		// Taps in quick succession are ignored so that one press cannot close or open a screen
		// twice.
		if( !Utils.isFastDoubleClick() )
		{
			finish();
		}
	}
	
	protected void onPopDetail() {
		if( !Utils.isFastDoubleClick() )
		{
			Intent intent = new Intent(this,TripDetailsActivity.class);
			startActivityForResult(intent,0);
		}
	}
	
}
