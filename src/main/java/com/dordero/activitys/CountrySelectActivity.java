/*
 * Shows the countries whose maps are installed in a two-column grid and lets the user switch to
 * one of them. Country names and IDs come from Start's country list, filtered through
 * MapInstaller, and are kept in two parallel lists indexed by tap position. A tap goes through
 * onSelected, which checks free status, purchase and licence time. A country that fails those
 * checks gets a buy or renew dialog. Otherwise the app switches to that country and closes with
 * result 110. Choosing buy or renew closes with result 120 instead.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.ListAAdapter;
import com.dordero.adapters.OnePicAdapter;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.mappackage.MapInstaller;
import com.dordero.model.AccountMapList;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CountrySelectActivity extends BaseActivity{
	private ListView mListView;
	private ListAAdapter mAdapter = null;
	private GridView mGridView;
	private OnePicAdapter mGridAdapter;
	private ArrayList<String> mListText = new ArrayList<String>();
	/**
	 * Parallel to mListText: the same index is the same country. Both lists are filled together in
	 * onCreate.
	 */
	private ArrayList<String> mListId = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_select);

		TextView header = (TextView) findViewById(R.id.title);
		header.setText("切换国家/地区");
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);
		mAdapter = new ListAAdapter(this, mListText);
		// 只列出已安装地图的国家
		for (int i = 0; i < Start.getInstance().mCountrylist.size(); i++) {
			// Only installed countries are kept, so a position here need not match the same index
			// in mCountrylist.
			if (MapInstaller.getInstance().isInstalled(
					Start.getInstance().mCountrylist.get(i).ID)) {
				mListText.add(Start.getInstance().mCountrylist.get(i).zName);
				mListId.add(Start.getInstance().mCountrylist.get(i).ID);
			}
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSelected(position);
			}

		});
		mGridView = (GridView) findViewById(R.id.country_gridview);
		mGridView.setNumColumns(2);
		mGridView.setGravity(Gravity.CENTER);

	    // Spacing is 10 dp converted to pixels for the current screen density.
	    mGridView.setVerticalSpacing(dip2px(10));
	    mGridView.setHorizontalSpacing(dip2px(10));
		
        mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onSelected(position);
			}
        });
			
        updateGridView();
	}
	/**
	 * dp 转换为像素
	 * @param dpValue
	 * @return
	 */
    public int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, at density 1.5,
		// 10 dp gives 15.5, which becomes 15.
		return (int) (dpValue * scale + 0.5f);
	}
	protected void onSelected(int position){
	    // 快速双击事件
		if (Utils.isFastDoubleClick())
		    return;
		
		// mGridAdapter is created in updateGridView during onCreate, so it is set before any tap.
		// The tapped cell is highlighted even when a dialog follows.
		mGridAdapter.setSelectPos(position);
		mGridAdapter.notifyDataSetChanged();
		
		final String selectId = mListId.get(position);
		final String selectIdText = mListText.get(position);
		// Free countries skip the licence checks. A paid country that was never bought gets dialog
		// type 0. One bought but out of time gets type 1. Both return without closing the screen.
		if(!HBPriceCenter.get().isCountryFree(selectId)){
    	    if(!AccountMapList.get().isBuyed(selectId)){
    	    	IsToBuyMap(selectIdText, selectId, 0);
    	    	return;
    	    } else {
    	    	if(!AccountMapList.get().isInTime(selectId)){
    	    		IsToBuyMap(selectIdText, selectId, 1);
    	    		return;
    	    	}
    	    }
        }
		// A newly downloaded map only shows a toast, and the screen stays open.
		if (MapInstaller.getInstance().isNewDownloadMap(selectId)) {
			Toast.makeText(
							this,
							"新地图需要软件重启才能使用。",
							Toast.LENGTH_SHORT).show();
		} else {
			// The IDs are compared ignoring case. Only a different country is selected and has its
			// hot list reloaded from cache, but the screen closes either way.
			if (Start.getInstance().mSelectedCountryID
					.compareToIgnoreCase(selectId) != 0) {
				Start.getInstance().selectCountry(selectId);
				final AppContext ac;
				ac = (AppContext) getApplication();
				ac.setNewestHotListfromCache(selectId);
			}
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Releases the grid adapter's contents before the activity is torn down.
		mGridAdapter.clear();
		super.onDestroy();
	}
	void updateGridView(){		
		mGridAdapter=new OnePicAdapter(this);
		mGridAdapter.setCountryInfo(mListId, mListText);
		mGridView.setAdapter(mGridAdapter);
		setProgressBarIndeterminateVisibility(true);
	}
	// type 0: 地图未购买; 其他: 授权已过期
	void IsToBuyMap(String country, final String selectId, final int type){
		// The renewal text is the default and is replaced for type 0. The country name is put in
		// front of the message.
		String message = "的导航功能授权已过期，是否再续费？";
		String buttonText = "续费";
		if(type == 0){
			message = "的地图未购买，是否购买？";
			buttonText = "购买";
		}
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dlg_title))
		.setMessage(country+message)
		.setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish2();
					}
				})
	   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
				if(type != 0){
					if (MapInstaller.getInstance().isNewDownloadMap(selectId)) {
						Toast.makeText(
								CountrySelectActivity.this,
										"新地图需要软件重启才能使用。",
										Toast.LENGTH_SHORT).show();
								} else {
									if (Start.getInstance().mSelectedCountryID
											.compareToIgnoreCase(selectId) != 0) {
									Start.getInstance().selectCountry(selectId);
									final AppContext ac;
									ac = (AppContext) getApplication();
									ac.setNewestHotListfromCache(selectId);
								}
							finish();
						}
				}
           }
	   }).show();
	}
	public void onBack(View v) {
		finish();
	}
	
 	@Override
 	public void finish() {
		// Every plain close, including onBack, reports 110 to the caller. finish2 calls
		// super.finish directly, so its 120 is not overwritten here.
		setResult(110);
		super.finish();
	}
 	public void finish2() {
 		setResult(120);
 		super.finish();
 	}
 	
 	@Override
 	protected void onResume() {
 		super.onResume();
 		// The analytics session is opened here and closed in onPause, so the two calls stay
 		// paired.
 		MobclickAgent.onResume(this);
 	}
 	
 	
 	@Override
 	protected void onPause() {
 		super.onPause();
 		MobclickAgent.onPause(this);
 	}
}
