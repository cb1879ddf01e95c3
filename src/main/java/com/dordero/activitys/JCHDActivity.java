/*
 * Shows the advertisement images from AppContext as a list, keeping only the ads meant for the
 * selected country, and opens a detail screen when one is tapped. The kept ads sit in mAds in the
 * same order as the adapter's image URLs, so one list position indexes both. Their titles are also
 * saved to preferences for that country.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.BigPicAdapter;
import com.dordero.model.Advertise;
import com.dordero.model.AdvertiseList;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class JCHDActivity extends BaseActivity {
	private List<Advertise> mAds = new ArrayList<Advertise>();

	private ListView mListView;
	private BigPicAdapter mListAdapter;
	
	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_jchd);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("精彩活动");

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);
		
        mListAdapter = new BigPicAdapter(this);
        AdvertiseList advList = ((AppContext) this.getApplicationContext()).getAdvertiseList(false, true);
        if (advList != null) {
            List<Advertise> ads = advList.getAds();
            for (Advertise ad : ads) {
            	// An ad whose title contains KTCP is shown only when the country id is hkg,
            	// compared case-insensitively.
            	if(ad.getTitle().contains("KTCP") && Start.getInstance().mSelectedCountryID.compareToIgnoreCase("hkg") != 0){
            		continue ;
            	}else {
            		// A title with a comma is kept only if, uppercased, it contains the uppercased
            		// country id and that id has at least two characters. The first four
            		// characters are then dropped, so "hkg,Spring Sale" for HKG becomes "SPRING
            		// SALE". The title is rewritten on the Advertise object itself.
            		if(ad.getTitle().contains(",")){
            			//处理多国家地区的情况
            			//广告的CID可能有多个，用逗号隔开
            			String strTitle = ad.getTitle().toUpperCase().trim();
            			String strCid = Start.getInstance().mSelectedCountryID.toUpperCase();
            			if(!strTitle.contains(strCid) || strCid.length() < 2)continue ;
            			//取得title
            			ad.setTitle(strTitle.substring(4));
            		}
            	}
            	mAds.add(ad);
                mListAdapter.add(ad.getImgurl());
			}
        	
		}
        // Runs after the loop, so it stores only the kept and rewritten titles.
        save();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if(!Utils.isFastDoubleClick())
                onSelected(position);
            }
            
        });
		
	}
	
	/**
	 * Joins the titles with a trailing semicolon, so A and B give "A;B;", and stores them under
	 * key advertise in a preferences file named by the country id. With no ads nothing is written,
	 * and any earlier value stays.
	 */
	private void save(){
		if(mAds.size() < 1) return;
		
		String strC = "";
		for(Advertise ad : mAds){
			//以分号隔开
			strC += ad.getTitle() + ";"; 
		}
		
		//存入首选项
		SharedPreferences sp = this.getSharedPreferences(Start.getInstance().mSelectedCountryID, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("advertise", strC);
		editor.commit();
	}
	
	/**
	 * Out-of-range positions are ignored. KTCP ads open KTCPActivity with request 0, and all
	 * others open NewShareWebActivity with the ad's url and title and request 1.
	 */
	protected void onSelected(int position) {
		int size = mAds.size();
		if ((position < 0) || (position >= size)) {
			return;
		}

		Advertise ad = mAds.get(position);
		if (ad.getTitle().contains("KTCP")) {
			Intent intent = new Intent(this, KTCPActivity.class);
			startActivityForResult(intent, 0);

			return;
		} else {
			Intent intent = new Intent(this, NewShareWebActivity.class);
			intent.putExtra("url", ad.getUrl());
			intent.putExtra("name", ad.getTitle());

			startActivityForResult(intent, 1); 
		}
	}



	public void onBack(View v) {
		this.finish();
	}

	/**
	 * Results 102 and 106 are handed back to the caller and the screen closes; 102 still reaches
	 * super because it is not 113. Result 113 opens SearchAroundActivity instead of calling super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 102) {
			this.setResult(resultCode);
			this.finish();
		} else if (resultCode == 106) {
			this.setResult(106);
			finish();
			return;
		}
		if (resultCode == 113) {
			searchArround();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	public void searchArround() {
		Intent intent = new Intent(this, SearchAroundActivity.class);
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

}
