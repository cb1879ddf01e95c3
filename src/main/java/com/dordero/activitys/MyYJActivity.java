/*
 * Lists the user's travel notes from the YJFileHandle singleton as one YJOneView per entry, each
 * given its index and the shared mHandler. Views send message 1 with an index in arg1 to delete
 * that note, after which the whole list is rebuilt. A Timer posts message 1121 every second so
 * each view checks whether its upload has finished; the timer is cancelled in both finish and
 * onDestroy.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordero.hbapi.HBUserState;
import com.dordero.model.YJData;
import com.dordero.model.YJFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.view.YJOneView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyYJActivity extends BaseActivity {

	LinearLayout yjlist_;
	private ArrayList<YJOneView> mListYJone = new ArrayList<YJOneView>();

	private Timer mCheckTimer = null;
	
	/**
	 * Created on the main thread, so the timer thread's messages are handled there and the views
	 * are touched only from that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				deleteYJ(msg.arg1);
				break;
			case 1121:
				for ( YJOneView view:mListYJone ){
					view.checkFinishupload();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myyj);

		yjlist_ = (LinearLayout) findViewById(R.id.id_yjlist);

		ArrayList<YJData> listYJ = YJFileHandle.getInstance().getListYJ();
		for (int i = 0; i < listYJ.size(); i++) {
			YJOneView onev = new YJOneView(this, i);
			onev.mHandler = mHandler;
			yjlist_.addView(onev);
			mListYJone.add(onev );
		}
		
		checkYJuploadstate();
	}

	public void onBack(View v) {
		finish();
	}

	protected void deleteYJ(int pos) {

		// All views are rebuilt because deleting shifts the indexes: with 3 notes, deleting index
		// 1 turns the former index 2 into 1, and each view keeps the index it was built with.
		mListYJone.clear();
		yjlist_.removeAllViews();

		YJFileHandle.getInstance().delete(pos);

		ArrayList<YJData> listYJ = YJFileHandle.getInstance().getListYJ();
		for (int i = 0; i < listYJ.size(); i++) {
			YJOneView onev = new YJOneView(this, i);
			onev.mHandler = mHandler;
			yjlist_.addView(onev);
			mListYJone.add(onev);
		}

	}

	/**
	 * 新建游记
	 * 
	 * @param v
	 */
	public void onNewYJ(View v) {
		if (Start.getInstance().hasLoginUI(this) )
		{
			if(!HBUserState.get().isRegisterUser())
				Toast.makeText(MyYJActivity.this, "请先注册账号，才可编辑游记", Toast.LENGTH_SHORT).show();
			else{
				Intent intent = new Intent(this, PhotoAlbumActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either code from the opened screens closes this one with 117 to its caller; super is
		// still called for every result.
		if (resultCode == 116 || resultCode == 117) {
			setResult(117);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void finish(){
		// Stops the timer as soon as the screen is closing; onDestroy cancels it again, and a
		// second cancel on a Timer has no effect.
		killTimer(mCheckTimer);
		super.finish();
	}

	private void killTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	protected void onDestroy() {
		killTimer(mCheckTimer);
		super.onDestroy();
	}

	private void checkYJuploadstate(){
		// Any earlier timer is cancelled first so only one keeps posting; the new one ticks first
		// after 100 ms and then every 1000 ms on its own thread.
		killTimer(mCheckTimer);
		mCheckTimer = new Timer();
		mCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1121);
			}
		}, 100, 1000);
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
