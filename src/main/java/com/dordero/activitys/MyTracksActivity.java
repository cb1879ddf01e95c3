/*
 * Lists recorded tracks from the MyTracksDataHandle singleton and controls whether recording is
 * on. The handle is loaded in onCreate and closed in onDestroy, and updateList re-reads its track
 * list into the adapter after each change. The adapter reports rename requests to mHandler as
 * message 900 with the row in arg1, which opens EditImeActivity, and onActivityResult writes the
 * new name back when it returns 103. Tapping a row opens the track in NaviActivity, and the
 * checkbox stores the recording switch and starts PositionProvider when it turns on.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.MyTracksItemAdapter;
import com.dordero.model.DatasIndex;
import com.dordero.model.MyTracksDataHandle;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyTracksActivity extends BaseActivity {
	
	private boolean mIsLoadPath = false;
	private ListView mListView;
	private MyTracksItemAdapter mListAdapter;
	private int mEditPathIndex;
	private CheckBox mCBOpenClose;
	/**
	 * Created during construction on the main thread, so the adapter's messages are handled there;
	 * the same handler is also passed to PositionProvider.init.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d("THZ", "MyRoutePathActivity  handle msg : " + msg.what);
	    	switch(msg.what)
	    	{
	    	case 900:
	    		{
	    			// 重命名
	    			mEditPathIndex = msg.arg1;
	    			
	    			String strEdit = MyTracksDataHandle.getInstance().getTrackName(msg.arg1);
	    			
	    			// 转场到输名称界面
	    			Intent intent = new Intent(MyTracksActivity.this, EditImeActivity.class);
	    			intent.putExtra("editstring", strEdit);
	    			intent.putExtra("title", getString(R.string.edit_myroutename_title_text));
	    			
	                startActivityForResult(intent, 0);
	                
	    		}
	    		break;
	    	default:
	    		break;
	    	}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bl = getIntent().getExtras();
		if (bl != null)
		{
			mIsLoadPath = bl.getBoolean("isLoadPath", false);
		}

		setContentView(R.layout.activity_my_tracks);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(R.string.myjourney_menu_item3_text);
		
		mListView = (ListView)findViewById(R.id.listview);
		
		mCBOpenClose = (CheckBox)findViewById(R.id.cb_open_close);
		mCBOpenClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				onOpenClose(isChecked);
			}});
		
		// Loaded before the adapter and the checkbox state are set, since both read from this
		// handle.
		MyTracksDataHandle.getInstance().load(this);
		
		mListAdapter = new MyTracksItemAdapter(this);
		mListAdapter.setHandler(mHandler);
		mListView.setAdapter(mListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showTrackOnMap(position);
			}});
		
		// Runs after the listener is attached, so if the stored value differs from the checkbox's
		// current state the listener fires and onOpenClose stores it and, when true, starts
		// PositionProvider.
		mCBOpenClose.setChecked(MyTracksDataHandle.getInstance().getIsOpenRecord());
		
		updateList();
	}
	
	@Override
	protected void onDestroy() {
		MyTracksDataHandle.getInstance().close();
		super.onDestroy();
	}
	
	private void updateList(){
		ArrayList<DatasIndex> indexs = MyTracksDataHandle.getInstance().getMyTracksList();
		mListAdapter.setData(indexs);
		mListAdapter.notifyDataSetChanged();
	}

	public void onBack(View v){
		finish();
	}
	
	public void onClear(View v){
		new AlertDialog.Builder(this)
        .setTitle(getString(R.string.myjourney_menu_item1_text))
        .setMessage(getString(R.string.myroutepath_isclearall_text))
        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				MyTracksDataHandle.getInstance().removeAllTrack();
				updateList();
			}})
        .setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == 103) {
	    	String strEdit = EditImeActivity.getEditResult();
	    	
	    	MyTracksDataHandle.getInstance().editTrackName(mEditPathIndex, strEdit);
	    	updateList();
	    } else {
	    	super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	/**
	 * The switch is stored first; turning it on sets the provider to trace mode before init, while
	 * turning it off only refreshes the list.
	 */
	private void onOpenClose(boolean bChecked) {
		MyTracksDataHandle.getInstance().setOpenRecord(bChecked);
		if (bChecked) {
			// the fixes reach the recording through the GPS provider, started as the trace manager does
			PositionProvider.getInstance().setFromTrace();
			PositionProvider.getInstance().init(this, mHandler);
		}
		
		if (!bChecked)
		{
			updateList();
		}
	}
	
	private void showTrackOnMap(int nIndex) {
		Intent intent = new Intent(MyTracksActivity.this, NaviActivity.class);
		intent.putExtra("tracks_index", nIndex);
		intent.putExtra("showOnmap", true);
		
		// Request code 3 tags this launch; the row position travels as tracks_index together with
		// the showOnmap flag.
		startActivityForResult(intent, 3);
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
