/*
 * Lists saved route plans from the RoutePlanDataHandle singleton and lets the user load, rename,
 * delete or clear them. The handle is loaded in onCreate and closed in onDestroy, and every change
 * goes through it before updateList re-reads its index list into the adapter. Renaming spans two
 * calls: onEditinfo remembers the row in mEditPathIndex, and onActivityResult applies the edited
 * name when EditImeActivity returns 103. Loading a route copies its points into the handle as
 * start and destinations and returns 604 to the caller.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.MyRoutePathItemAdapter;
import com.dordero.model.HistoryData;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.RoutePlanIndex;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyRoutePathActivity extends BaseActivity implements MyRoutePathItemAdapter.PoiItemListener {
	
	private boolean mIsLoadPath = false;
	private ListView mListView;
	private MyRoutePathItemAdapter mListAdapter;
	private int mSelectIndex = -1;
	private int mEditPathIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bl = getIntent().getExtras();
		if (bl != null)
		{
			// A value of true is passed on to the adapter and, further down, hides the clear
			// button and swaps the title; with no extras or no such key the flag stays false.
			mIsLoadPath = bl.getBoolean("isLoadPath", false);
		}

		setContentView(R.layout.activity_myroutepath);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.myjourney_menu_item1_text);
		
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false); 
		
		// Must run before the adapter is filled, since updateList reads the index list from this
		// handle.
		RoutePlanDataHandle.getInstance().load(this);
		mListAdapter = new MyRoutePathItemAdapter(this);
		mListAdapter.setListener(this);
		mListAdapter.setIsLoadPath(mIsLoadPath);
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onLoadRoute(position);
			}});

		if (mIsLoadPath)
		{
			ImageButton clear_btn = (ImageButton)findViewById(R.id.clear_btn);
			clear_btn.setVisibility(View.GONE);
			title.setText(R.string.myjourney_load_text);
		}
		
		updateList();
	}
	
	@Override
	protected void onDestroy() {
		RoutePlanDataHandle.getInstance().close();
		super.onDestroy();
	}
	
	private void updateList(){
		ArrayList<RoutePlanIndex> indexs = RoutePlanDataHandle.getInstance().getRoutePlanIndexList();
		mListAdapter.setData(indexs);
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The first point becomes the start and every later one a destination, so a plan of 3 points
	 * gives one start and 2 destinations. A null or empty plan leaves the handle and the screen
	 * untouched and the activity stays open.
	 */
	protected void onLoadRoute(int pos) {
		RoutePlanIndex data = mListAdapter.getData(pos);
		
		ArrayList<HistoryData> list = RoutePlanDataHandle.getInstance().loadRoutePlan(data);
		
		if (list != null)
		{
			int nCount = list.size();
			if (nCount > 0)
			{
				RoutePlanDataHandle.getInstance().setStart(list.get(0));
				// Earlier destinations are cleared so the loaded ones replace them rather than
				// being appended.
				RoutePlanDataHandle.getInstance().clearDests();
				
				for (int i = 1; i < nCount; ++i)
				{
					RoutePlanDataHandle.getInstance().addDest(list.get(i));
				}
				
				setResult(604);
				finish();
				
				return ;
			}
		}
	}

	public void onBack(View v){
		finish();
	}
	
	@Override
	public void onEditinfo(int pos) {
		
		// Kept for onActivityResult, which finds the row again by this position once the edit
		// screen returns.
		mEditPathIndex = pos;
		RoutePlanIndex data = mListAdapter.getData(pos);
		String strEdit = data.getName();
		
		// 转场到输名称界面
		Intent intent = new Intent(MyRoutePathActivity.this, EditImeActivity.class);
		intent.putExtra("editstring", strEdit);
		intent.putExtra("title", getString(R.string.edit_myroutename_title_text));
		
    	startActivityForResult(intent, 0);
	}

	@Override
	public void onDelete(int pos) {
		
		mSelectIndex = pos;
		// The row object is captured now, so the confirmed deletion acts on this entry rather than
		// on a position looked up after the dialog closes.
		final RoutePlanIndex data = mListAdapter.getData(pos);
		
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.myjourney_menu_item1_text))
        .setMessage(getString(R.string.myroutepath_isclearone_text))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				RoutePlanDataHandle.getInstance().deleteRoutePlan(data);
				updateList();
			}})
        .setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	public void onClear(View v){
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.dlg_title))
        .setMessage(getString(R.string.myroutepath_isclearall_text))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				RoutePlanDataHandle.getInstance().removeAllRoutePlan();
				updateList();
			}})
        .setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only result code 103 applies the rename; the new text is read from EditImeActivity's
	    // static getEditResult rather than from the returned Intent.
	    if (resultCode == 103) {
	    	String strEdit = EditImeActivity.getEditResult();

			RoutePlanIndex a = mListAdapter.getData(mEditPathIndex);
			RoutePlanDataHandle.getInstance().editRoutePlanName(a, strEdit);
			
	    	updateList();
	    } else {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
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
