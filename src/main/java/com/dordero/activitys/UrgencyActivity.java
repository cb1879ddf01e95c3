/*
 * Shows local emergency help information and the places belonging to it. onCreate loads the record
 * from the CommendFeatureSpotList singleton and puts its intro text in the phone TextView. If the
 * record has exactly one day, the names of that day's places fill a list. Tapping a row looks the
 * place up by its pid and opens FeatureSpotIntroActivity with the found spot. pois and mListText
 * are filled in the same loop, so a list position indexes both.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.ListAAdapter;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavTourData;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UrgencyActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private ListView mListView;
	private ListAAdapter mAdapter = null;
	/**
	 * Row labels handed to the adapter; entry i is the name of pois entry i.
	 */
	private ArrayList<String> mListText = new ArrayList<String>();
	@ViewInject(R.id.urgency_phone)
	TextView mPhones;
	FavTourData urgency = null;
	/**
	 * Places behind the rows. It starts empty, so onUrgencySpot rejects every position until
	 * onCreate fills it.
	 */
	ArrayList<FavTourData.FavPoiInfo> pois = new ArrayList<FavTourData.FavPoiInfo>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_urgency);
		// Must follow setContentView so the @ViewInject fields are bound before mPhones is used
		// below.
		ViewUtils.inject(this);

		urgency = CommendFeatureSpotList.getInstance().loadUrgency();
		if (urgency==null)
		{
			mPhones.setText("暂无当地紧急救助信息");
			return;
		}
		{
			String intro = urgency.intro;
			mPhones.setText(intro);
		}
		// Only a record with exactly one day gets a list. Zero days, or two or more, leave the
		// ListView without an adapter and show only the intro text.
		if (urgency.days.size()!=1)
			return;
		FavTourData.FavDay day = urgency.days.get(0);
		pois = day.pois;
		for(FavTourData.FavPoiInfo p:pois)
		{
			mListText.add(p.pname);
		}
		
		mAdapter = new ListAAdapter(this,mListText);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Drops a tap that Utils.isFastDoubleClick reports as too close to the previous
				// one, so a double tap does not open the intro screen twice.
				if (Utils.isFastDoubleClick())
					return;
				onUrgencySpot(position);
			}
		});
		
		
	}

	protected void onUrgencySpot(int position) {
		// Bounds guard: with 3 places, positions 0 to 2 pass and 3 returns.
		if (position<0||position>=pois.size())
			return;
		String pid = pois.get(position).pid;
		CommendFeatureSpotData data = 
				CommendFeatureSpotList.getInstance().getByPIDandName(pid,"");
				if (data!=null)
				{
					Intent intent = new Intent(this,FeatureSpotIntroActivity.class);
					intent.putExtra("intro", data);
					startActivityForResult(intent, 1);
				}
	}


	public static void launch(Activity context) {
		Intent intent = new Intent(context, UrgencyActivity.class);
		// Starts the screen for a result with request code 1.
		context.startActivityForResult(intent, 1);
	}


	public void onBack(View v) {
		finish();
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
