/*
 * Shows progress and controls for the shared MapDownloader singleton. A Timer posts message 564 to
 * a UI-thread handler every second, starting after 50 ms. updateList then either replaces the list
 * with a status message (installed, installing, or nothing selected) or refreshes the adapter.
 * Once installation is seen as complete, finish returns result 119 and clears the download
 * notification. finish and onDestroy both stop the timer and set mIsFinish so that messages
 * already queued are ignored.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.MapDownloadAdapter;
import com.dordero.mappackage.MapDownloader;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MapDownloadActivity extends BaseActivity {

	private ListView mListView;
	private MapDownloadAdapter mAdapter;
	
	Button mBtnPause;
	Button mBtnCancel;
	TextView mShowInfo;
	
	/**
	 * The timer thread must not touch views, so its task only posts a message to mHandler.
	 */
	Timer mTimer = new Timer();
	
	boolean hasShowInfo = false;
	/**
	 * Set by finish and onDestroy. Once true, handleMessage drops every message.
	 */
	private boolean mIsFinish = false;
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages queued before the timer was cancelled still arrive, and this check discards
			// them.
			if (mIsFinish) {
				return;
			}
			switch (msg.what) {
			case 564: {			
				updateList();
				break;
			}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapdownload);

		final TextView head = (TextView) findViewById(R.id.title);
		head.setText(R.string.mapdownload_title_text);

		mBtnPause = (Button) findViewById(R.id.btn_mapdownload_pause);
		mBtnCancel = (Button) findViewById(R.id.btn_mapdownload_cancel);
		mShowInfo = (TextView) findViewById(R.id.mapdownload_info);
		
		
		// The button reads "pause" only while a download is started and not paused; when paused or
		// not started it reads "resume".
		if (MapDownloader.getInstance().isStarted()){
			if (MapDownloader.getInstance().isPause()) {
				mBtnPause.setText(R.string.mapdownload_resume);
			} else {
				mBtnPause.setText(R.string.mapdownload_pause);
			}
		} else {
			mBtnPause.setText(R.string.mapdownload_resume);
		}
		
		// With nothing to download, both controls are hidden. updateList shows them again once
		// data exists.
		if (!MapDownloader.getInstance().hasData()) {
			mBtnCancel.setVisibility(View.INVISIBLE);
			mBtnPause.setVisibility(View.INVISIBLE);
		}
		

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new MapDownloadAdapter(this);
		mListView.setAdapter(mAdapter);

		// Refreshes immediately instead of waiting for the first timer tick.
		updateList();
		
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(564);
			}

		}, 50, 1000);
		
		cancelNotify();
	}

	public static void launch(Activity context) {
		final Intent intent = new Intent(context,
				MapDownloadActivity.class);
		context.startActivityForResult(intent, 1);
	}
	
	private void showInfo(String text) {
		// Records that the list is hidden, so that updateList restores the views once and only
		// when normal progress can be shown again.
		hasShowInfo = true;
		mListView.setVisibility(View.GONE);
		mShowInfo.setVisibility(View.VISIBLE);
		mShowInfo.setText(text);
		mBtnCancel.setVisibility(View.INVISIBLE);
		mBtnPause.setVisibility(View.INVISIBLE);
	}
	
	// 更新列表的UI数据。
	private void updateList() {
		// The checks are ordered: installed wins over installing, which wins over no data. Only
		// the installed case sets mNeedToExit, which makes finish return 119.
		if (MapDownloader.getInstance().isInstalled()) {
			showInfo("地图已全部安装\n软件将重新启动");
			mNeedToExit = true;
			return;
		} 
		
		if (MapDownloader.getInstance().isInstalling()) {
			showInfo("地图正在安装中，请稍后...");
			return;
		} 
		
		if (!MapDownloader.getInstance().hasData()) {
			showInfo("请先选择要下载的地图");
			return;
		} 
		
		if (hasShowInfo) {
			hasShowInfo = false;
			mListView.setVisibility(View.VISIBLE);
			mShowInfo.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnPause.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		mIsFinish = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mNeedToExit) {
			cancelNotify();
			// This overrides any result set earlier. If onBack set 1 after installation, the
			// caller still receives 119 once updateList has set mNeedToExit.
			setResult(119);
		}
		super.finish();
	}
	
	private boolean mNeedToExit = false;

	public void onBack(View v) {
		cancelNotify();
		if (MapDownloader.getInstance().isInstalled()){
			setResult(1);
		}		
		finish();
	}
	
	// 取消下载
	public void onClickedCancel(View v){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dlg_title))
		.setMessage("取消下载会导致该国家的旅游数据和地图不可使用，请谨慎选择！")
		.setPositiveButton("取消下载", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The downloader is cancelled before the screen closes, so the timer cannot
				// refresh from a cancelled state.
				MapDownloader.getInstance().cancelDownload(getApplicationContext());
				finish();
			}
		}).setNegativeButton("继续下载", null)
		.show();
	}

	//暂停/开始下载
	public void onClickedPause(View v){
		// A download that is not started is started; a started one toggles between paused and
		// running. The button label is updated to match each time.
		if (MapDownloader.getInstance().isStarted()) {
			if (MapDownloader.getInstance().isPause()) {
				MapDownloader.getInstance().resumeDownload();
				mBtnPause.setText(R.string.mapdownload_pause);
			} else {
				MapDownloader.getInstance().pauseDownload();
				mBtnPause.setText(R.string.mapdownload_resume);
			}
		} else {
			MapDownloader.getInstance().startDownload(getApplicationContext());
			mBtnPause.setText(R.string.mapdownload_pause);
		}
	}
	
	
    public void cancelNotify()  
    {  
        // Removes this app's notification with id 9945. It is called from onCreate, from onBack
        // and from finish after installation.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
        notificationManager.cancel(9945);  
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
	@Override
	protected void onDestroy() {
		// Also covers destruction without finish being called, so the timer does not keep posting
		// messages.
		mIsFinish = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}

}
