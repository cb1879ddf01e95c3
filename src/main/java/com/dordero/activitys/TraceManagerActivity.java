/*
 * Lists saved traces through TraceAdapter and starts or stops trace recording. A one-second Timer
 * posts UPDATETRACETIME to mHandler, whose handling shows the elapsed recording time on the main
 * thread. Starting with GPS off sets isSettingGPS, so the next onResume re-checks GPS through
 * CHECKGPS. Stopping stops RecordService, shows a progress dialog and saves on a background
 * thread, which reports back through FINISHSAVE_OK or FINISHSAVE_NONE to finishTrace. Tapping a
 * trace loads it with TraceHandle.show, opens TraceChatActivity, and refreshes the list on return.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.TraceAdapter;
import com.dordero.model.TraceHandle;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class TraceManagerActivity extends BaseActivity implements TraceAdapter.TraceItemListener {
	
	ImageView ivStartTrace;
	TextView tvTraceTime;
	TextView tvStartTrace;
	
	TextView tvEdit;
	private ListView mListView;
	private TraceAdapter mTraceAdapter;
	/**
	 * Cancelled in both finish and onDestroy.
	 */
	private Timer mUpdateTimer = null;
	public static final int CHECKGPS = 6021;
	public static final int UPDATETRACETIME = 6024;
	public static final int FINISHSAVE_OK = 6025;
	public static final int FINISHSAVE_NONE = 6026;
	/**
	 * Created during activity construction, so it handles messages on the main thread. The timer
	 * and save threads therefore touch views only by posting these codes.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
      switch (msg.what) {
      case UPDATETRACETIME:
    	  updateTracetime();
    	  break;
      case CHECKGPS:
    	  checkGPS();
    	  break;
      case FINISHSAVE_OK:
    	  finishTrace(true);
    	  break;
      case FINISHSAVE_NONE:
    	  finishTrace(false);
    	  break;
      }
  		};
  	};
	boolean isEdit=false;
	/**
	 * Set when recording is requested with GPS off, and consumed by onResume.
	 */
	boolean isSettingGPS = false;
	private ProgressDialog dialog = null;
	/**
	 * True while the background save runs; onStartTrace ignores taps until finishTrace clears it.
	 */
	boolean isSaving = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracemanager);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.tracemanager_title_text);
		tvEdit = (TextView) findViewById(R.id.edit_btn);
		
		findViewById(R.id.btn_footprint_delete).setVisibility(View.GONE);
		findViewById(R.id.btn_footprint_cancel).setVisibility(View.GONE);
		tvEdit.setText("编辑");
		isEdit=false;
		
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setVerticalScrollBarEnabled(false);
		tvTraceTime = (TextView) findViewById(R.id.tv_starttrace_time);
		tvStartTrace = (TextView) findViewById(R.id.tv_starttrace_title);
		ivStartTrace = (ImageView) findViewById(R.id.begintrace_btn);
		setTraceState();
		
		updateList();

		// First tick after 10 ms, then every 1000 ms. The task runs on the timer thread, so it
		// only posts a message.
		mUpdateTimer = new Timer();
		mUpdateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(UPDATETRACETIME);
			}
		}, 10, 1000);
	}
	
	/**
	 * Sets the label, icon and time text from isTracelog. While recording, the waiting text stays
	 * until updateTracetime finds points.
	 */
	private void setTraceState()
	{
		if(TraceHandle.getInstance().isTracelog)
		{
			tvStartTrace.setText("结束记录轨迹");
			ivStartTrace.setBackgroundResource(R.drawable.footprint_rec_end);
			
			tvTraceTime.setText("等待有效GPS信号...");
		}
		else
		{
			tvStartTrace.setText("开始记录轨迹");
			ivStartTrace.setBackgroundResource(R.drawable.footprint_rec_start);
			
			tvTraceTime.setText("");
		}
	}
	
	/**
	 * Repeats the start branch of onStartTrace once GPS has been turned on.
	 */
	void checkGPS()
	{
		if(GPSProvider.getInstance().isGPSEnabled())
		{
			TraceHandle.getInstance().isTracelog = true;
			setTraceState();
			RecordService.launch(this);
			Toast.makeText(this,"已开始记录轨迹。",Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this,"GPS未开启，请检查设置后再开启轨迹记录！",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * In delete mode a tap toggles the item's selection. Otherwise show(nIndex) must run first,
	 * because it selects the data TraceChatActivity reads.
	 */
	private void onClickedListViewItem(int nIndex) {
    	if (mTraceAdapter.isDelMode()) {
    		mTraceAdapter.onSelectedThis(nIndex);
			return;
		}
		
		if(nIndex>=0){
			TraceHandle.getInstance().show(nIndex);
			Intent intent = new Intent(this, TraceChatActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	
    /**
     * Runs on the main thread through mHandler. It always closes the dialog and clears isSaving,
     * and reloads the adapter only after a successful save.
     */
    protected void finishTrace(boolean isOK) {
    	if(dialog!=null)
    	{
    		dialog.dismiss();
    		dialog = null;
    	}
    	isSaving = false;
    	if(isOK)
    	{
    		mTraceAdapter.updataDatas();
    		mTraceAdapter.notifyDataSetChanged();
    		Toast.makeText(this,"轨迹记录已保存。",Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		Toast.makeText(this,"无有效轨迹记录。",Toast.LENGTH_SHORT).show();
    	}
    }
	
	/**
	 * Elapsed time is the number of points in thisData, each counted as one second; 3725 points
	 * gives 01:02:05. A null or empty list shows the waiting text, and nothing changes when not
	 * recording.
	 */
	protected void updateTracetime() {
		if(TraceHandle.getInstance().isTracelog)
		{
			if(TraceHandle.getInstance().thisData != null)
			{
				if (TraceHandle.getInstance().thisData.size() >= 1){
					int ztime = TraceHandle.getInstance().thisData.size();
					int h = (int) (ztime/3600);
					int m = (int)((ztime-h*3600)/60);
					int s = (int) (ztime - h*3600 - m*60 );
					String strXtime = String.format("%02d:%02d:%02d", h,m,s);
					tvTraceTime.setText(strXtime);
				}
				else
				{
					tvTraceTime.setText("等待有效GPS信号...");
				}
			}
			else
			{
				tvTraceTime.setText("等待有效GPS信号...");
			}
		}
	}
	
	/**
	 * The adapter is created once and reused on later calls. Fast double taps on items are
	 * ignored.
	 */
	private void updateList() {
		if (mTraceAdapter == null) {
			mTraceAdapter = new TraceAdapter(this);
			mTraceAdapter.setListener(this);
		}
		mListView.setAdapter(mTraceAdapter);
		mTraceAdapter.notifyDataSetChanged();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Utils.isFastDoubleClick())
				{
					return;
				}
				onClickedListViewItem(position);
			}
		});
	}
	
	private void killTimer (Timer timer) {
		if (timer != null)
			timer.cancel();
	}
	
	public void onBack(View v)
	{
		finish();
	}
	
	/**
	 * Stops the timer and calls showSelected before the activity closes.
	 */
	@Override
	public void finish() {
		killTimer(mUpdateTimer);
		TraceHandle.getInstance().showSelected();
		super.finish();
	}
	
	/**
	 * The first tap enters delete mode with nothing selected and relabels the button as
	 * select-all. Later taps select every item.
	 */
	public void onEdit(View v)
	{
		if(Utils.isFastDoubleClick())
		{
			return;
		}
		if(isEdit==false)
		{
			isEdit = true;
			tvEdit.setText("全选");
			findViewById(R.id.btn_footprint_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_footprint_cancel).setVisibility(View.VISIBLE);
			findViewById(R.id.ctrl_tracectrl).setVisibility(View.GONE);
			mTraceAdapter.setDelMode(true);
			mTraceAdapter.selectAll(false);
			mTraceAdapter.notifyDataSetChanged();
		}
		else
		{
			mTraceAdapter.selectAll(true);
			mTraceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Leaves edit mode, restores the recording controls, then deletes the selected traces.
	 */
	public void onDeleteSelected(View v)
	{
		if(Utils.isFastDoubleClick())
		{
			return;
		}
		findViewById(R.id.btn_footprint_delete).setVisibility(View.GONE);
		findViewById(R.id.btn_footprint_cancel).setVisibility(View.GONE);
		findViewById(R.id.ctrl_tracectrl).setVisibility(View.VISIBLE);
		tvEdit.setText("编辑");
		isEdit=false;
		mTraceAdapter.setDelMode(false);
		mTraceAdapter.delSelected();
		mTraceAdapter.notifyDataSetChanged();
	}
	
	public void onCanceledit(View v)
	{
		if(Utils.isFastDoubleClick())
		{
			return;
		}
		findViewById(R.id.btn_footprint_delete).setVisibility(View.GONE);
		findViewById(R.id.btn_footprint_cancel).setVisibility(View.GONE);
		findViewById(R.id.ctrl_tracectrl).setVisibility(View.VISIBLE);
		tvEdit.setText("编辑");
		isEdit=false;
		mTraceAdapter.selectAll(false);
		mTraceAdapter.setDelMode(false);
		mTraceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The check is queued rather than run directly, so it executes after onResume completes. It is
	 * sent once per return from settings.
	 */
	@Override
	protected void onResume() {
		
		if(isSettingGPS)
		{
			isSettingGPS = false;
			mHandler.sendEmptyMessage(CHECKGPS);
		}
		
		super.onResume();
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		killTimer(mUpdateTimer);
		super.onDestroy();
	}

	public void onStartTrace(View v)
	{
		if(Utils.isFastDoubleClick())
		{
			return;
		}
		// Blocks starting or stopping while a save is still running.
		if(isSaving) return;
		if(TraceHandle.getInstance().isTracelog == false)
		{
			// The position provider is configured even if GPS turns out to be off.
			PositionProvider.getInstance().setFromTrace();
			PositionProvider.getInstance().init(this, mHandler);

			if(GPSProvider.getInstance().isGPSEnabled())
			{
				TraceHandle.getInstance().isTracelog = true;
				setTraceState();
				RecordService.launch(this);
				Toast.makeText(this,"已开始记录轨迹。",Toast.LENGTH_SHORT).show();
			}
			else
			{
				isSettingGPS=true;
			}
		}
		else
		{
			TraceHandle.getInstance().isTracelog = false;
			setTraceState();
			RecordService.stop(this);
			
			// The dialog and isSaving are set before the thread starts. saveThis's result picks
			// which message is posted.
			dialog=ProgressDialog.show(this, "", "轨迹记录存储中...");
			isSaving = true;
			new Thread()
			{
				public void run()
				{
					if(TraceHandle.getInstance().saveThis(true))
					{
						mHandler.sendEmptyMessage(FINISHSAVE_OK);
					}
					else
					{
						mHandler.sendEmptyMessage(FINISHSAVE_NONE);
					}
				}
			}.start();
		}
	}

	@Override
	public void onShowthis(int pos) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the trace data after any child activity returns, whatever its result code.
		mTraceAdapter.updataDatas();
		mTraceAdapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
    }

}
