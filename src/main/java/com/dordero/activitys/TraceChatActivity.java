/*
 * Shows one recorded trace, the one TraceHandle selects through editIndex and showData, in three
 * panels: map, chart and info. setBtnState switches between the panels. onCreate fills the info
 * panel from the stored TraceData, fits the map to the trace's bounding box and opens in map mode.
 * Touches reach the map only in map mode, and lifting a finger opens the photo nearest the touch.
 * A transport mode picked on the info panel is written back to the TraceData and saved in finish,
 * but only when it differs from the stored mode.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.LonLat;
import com.dordero.model.TraceData;
import com.dordero.model.TraceHandle;
import com.dordero.model.TracePostion;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.MapView;
import com.dordero.view.VHSChartView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TraceChatActivity extends BaseActivity {
	private Button mShowMap, mChat, mInfo;
	private FrameLayout mMapctrl = null;
	private MapView mMapView;
	private TextView mScale = null;
	/**
	 * Current panel: 0 is map, 1 is chart, 2 is info. It is set only by setBtnState, and
	 * onTouchEvent forwards touches only while it is 0.
	 */
	int stateMode = 0;
	/**
	 * Index into mTraceResId, so it must stay in 0..5. It is loaded from mTraceData.mode, cycled
	 * by onReliangMode, and compared with the stored mode in finish.
	 */
	int selectedInfoMode = 0;
	private VHSChartView vhsChartView;
	private LinearLayout mLayoutInfo;
	/**
	 * Highest vel, truncated to int, found by setInValidNum. It starts at 0 and is never reset, so
	 * it only grows.
	 */
	int maxVel=0;
	/**
	 * Count of points with signal 100 or vel below 1.0. setTraceInfo subtracts it from the total
	 * seconds to get the moving time.
	 */
	int invalidNum=0;
	
	/**
	 * Icons indexed by selectedInfoMode. The six entries are why onReliangMode wraps after 5.
	 */
	private static int[] mTraceResId = {
		R.drawable.footprint_walk,
		R.drawable.footprint_run,
		R.drawable.footprint_bicycle,
		R.drawable.footprint_bus,
		R.drawable.footprint_default,
		R.drawable.footprint_car
	};
	
	@SuppressLint("SimpleDateFormat") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracechat);
		
		mShowMap = (Button) findViewById(R.id.btn_business_district);
		mChat = (Button) findViewById(R.id.btn_all_cctype);
		mInfo = (Button) findViewById(R.id.btn_sort_order);
		
		mMapctrl = (FrameLayout)findViewById(R.id.id_mapctrl);
		mMapView = (MapView)findViewById(R.id.id_mapview);
		mScale = (TextView)findViewById(R.id.id_map_scalebar);
		mScale.setText(Start.getInstance().getScaleString());
		
		vhsChartView = (VHSChartView) findViewById(R.id.id_vhschartview);
		mLayoutInfo = (LinearLayout) findViewById(R.id.ctrl_traceinfo);
		
		// Runs before the map setup because it loads selectedInfoMode from the stored trace, and
		// finish compares against that value.
		setTraceInfo();
		
		mMapView.setShowTrackPic(true);
		showFullTrace();

		mScale.setText(Start.getInstance().getScaleString());
		setBtnState(0);
		mMapView.invalidate();
	}
	
	public void showFullTrace()
	{
		// Rotation is reset to 0 before the map is centred and scaled on the trace.
		Start.getInstance().setRotation(0);
        if(TraceHandle.getInstance().showData!=null)
        {
            // These sentinels lie outside valid lon/lat ranges, so the first point replaces them.
            // If showData is empty they stay, and the centre becomes (4500, 4500).
            double MinLon = 10000;
            double MinLat = 10000;
            double MaxLon = -1000;
            double MaxLat = -1000;
            for (TracePostion t : TraceHandle.getInstance().showData) {
                if (t.lon < MinLon)
                    MinLon = t.lon;
                if (t.lat < MinLat)
                    MinLat = t.lat;
                if (t.lon > MaxLon)
                    MaxLon = t.lon;
                if (t.lat > MaxLat)
                    MaxLat = t.lat;
            }

            LonLat pos = new LonLat((MinLon + MaxLon) / 2, (MinLat + MaxLat) / 2);
            Start.getInstance().setMapCenter(pos);
            LonLat posA = new LonLat(MinLon, MinLat);
            LonLat posB = new LonLat(MaxLon, MaxLat);
            // The scale is chosen from the diagonal between the two corners. For example, 3000
            // fails every test up to < 4000 and gets scale 10000. Each doubling of span roughly
            // halves the scale value, down to 50 for anything from 256000 up.
            double distance = Start.getInstance().getDistance(posA, posB);

            if (distance < 500)
                Start.getInstance().setScale(100000);
            else if (distance < 1000)
                Start.getInstance().setScale(50000);
            else if (distance < 2000)
                Start.getInstance().setScale(25000);
            else if (distance < 4000)
                Start.getInstance().setScale(10000);
            else if (distance < 8000)
                Start.getInstance().setScale(5000);
            else if (distance < 16000)
                Start.getInstance().setScale(2500);
            else if (distance < 32000)
                Start.getInstance().setScale(1000);
            else if (distance < 64000)
                Start.getInstance().setScale(500);
            else if (distance < 128000)
                Start.getInstance().setScale(250);
            else if (distance < 256000)
                Start.getInstance().setScale(125);
            else
                Start.getInstance().setScale(50);

            mScale.setText(Start.getInstance().getScaleString());
        }
	}
	
	public void onMap (View v) {
		setBtnState(0);
	}
	
	public void onChat (View v) {
		setBtnState(1);
	}
	
	public void onInfo (View v) {
		setBtnState(2);
	}
	
	public void onBack(View v)
	{
		// Sends result 105. TraceManagerActivity refreshes its list on any result code.
		this.setResult(105);
		finish();
	}
	
	@Override
	public void finish() {
		// Requires editIndex to be a valid index into traceData. The list is saved only when the
		// mode changed.
		ArrayList<TraceData> traceData = TraceHandle.getInstance().getTraceDatas();
		int i = TraceHandle.getInstance().editIndex;
		
		TraceData data = traceData.get(i);
		if(selectedInfoMode!=data.mode)
		{
			data.mode = selectedInfoMode;
			traceData.set(i, data);
			TraceHandle.getInstance().save();
		}
		
		super.finish();
	}
	
	/**
	 * Clears focus and touch-focusability on all three buttons, then focuses only the chosen one,
	 * so focus marks the active tab. Any other state value leaves panel visibility unchanged.
	 */
	private void setBtnState (int state) {
		stateMode = state;
		mShowMap.setFocusableInTouchMode(false);
		mChat.setFocusableInTouchMode(false);
		mInfo.setFocusableInTouchMode(false);
		mShowMap.clearFocus();
		mChat.clearFocus();
		mInfo.clearFocus();
		
		switch(state)
		{
		case 0:
			mShowMap.setFocusableInTouchMode(true);
			mShowMap.requestFocus();
			
			mMapctrl.setVisibility(View.VISIBLE);
			vhsChartView.setVisibility(View.GONE);
			mLayoutInfo.setVisibility(View.GONE);
			break;
		case 1:
			mChat.setFocusableInTouchMode(true);
			mChat.requestFocus();
			
			mMapctrl.setVisibility(View.GONE);
			vhsChartView.setVisibility(View.VISIBLE);
			mLayoutInfo.setVisibility(View.GONE);
			break;
		case 2:
			mInfo.setFocusableInTouchMode(true);
			mInfo.requestFocus();
			
			mMapctrl.setVisibility(View.GONE);
			vhsChartView.setVisibility(View.GONE);
			mLayoutInfo.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * updateMapView redraws the map and refreshes the scale text after the zoom changes.
	 */
	public void onZoomIn (View v) {
		Start.getInstance().onZoomIn();
		
		updateMapView();
	}
	
	public void onZoomOut (View v) {
		Start.getInstance().onZoomOut();
		
		updateMapView();
	}
	
	public void onAddPic(View v)
	{
		Intent intent = new Intent(this, PhotoTraceActivity.class);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Ignores fast double clicks and steps the mode 0→1→…→5→0. It then updates the icon and
	 * recomputes the calorie text for the new mode.
	 */
	public void onReliangMode(View v)
	{
		if(Utils.isFastDoubleClick())
		{
			return;
		}
		selectedInfoMode ++;
		if(selectedInfoMode>5)
			selectedInfoMode = 0;
		ImageView ivInfoMode=(ImageView) findViewById(R.id.iv_reliangmode);
		ivInfoMode.setBackgroundResource(mTraceResId[selectedInfoMode]);
		setKaka();
	}
	
	private void updateMapView () {
		mMapView.invalidate();
		mScale.setText(Start.getInstance().getScaleString());
	}
	
	/**
	 * Only in map mode is the event fed to the map. Moves redraw it, and lifting the finger also
	 * looks for a photo at the touch point. The event always goes on to super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(stateMode==0){
		mMapView.onMouseEvent(event);
		if(event.getAction()==MotionEvent.ACTION_UP)
		{
			updateMapView();
			showPic(new Point((int)event.getX(), (int)event.getY()));
		}
		else if(event.getAction()==MotionEvent.ACTION_MOVE)
		{
			updateMapView();
		}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * getCloseShowingPic returns an index; values outside showData, such as negatives, are
	 * ignored. The viewer opens only if the photo file exists, and gets its path, a flag and a
	 * label with lat/lon as floats plus the point time.
	 */
	@SuppressLint("SimpleDateFormat") void showPic(Point pos)
	{
		int index = TraceHandle.getInstance().getCloseShowingPic(pos);
		if(index>=0 && index<TraceHandle.getInstance().showData.size()){
			TracePostion t= TraceHandle.getInstance().showData.get(index);
			
			File picfile = new File(t.picPath);
			if (picfile.exists()){
			    SimpleDateFormat formatter =   new SimpleDateFormat( "yyyy-M-dd HH:mm:ss");
			    Date curDate =  new Date(t.time); 
			    String   strTime  =  formatter.format(curDate);
				
				Intent intent = new Intent(this, ShowPicActivity.class);
				intent.putExtra("notepath", t.picPath);
				intent.putExtra("showtracepic", true);
				intent.putExtra("lonlat", "纬度 = "+(float)t.lat+",  "+" 经度  = "+(float)t.lon+"\n"+strTime);
				startActivityForResult(intent, 1);
			}
		}
	}
	
	/**
	 * Computes 70 × 1.036 × zDistance ÷ divisor, truncated to int, where the divisor is 2000, 1000
	 * or 10000 for modes 0, 1 and 2. For zDistance 5000 the results are 181, 362 and 36. Modes
	 * 3–5, or a null mTraceData, show "0".
	 */
	@SuppressLint("DefaultLocale") void setKaka()
	{
		String strKaka = "0";
		TextView tvInfoKLULI = (TextView) findViewById(R.id.tv_reliang);
		if(mTraceData==null)
		{
			tvInfoKLULI.setText(strKaka);
		}
		else
		{
			int w = 70;
			float ss = 1.036f;
			if(selectedInfoMode==0)strKaka=String.format("%d", (int)(w*ss*mTraceData.zDistance/2000));
			else if(selectedInfoMode==1)strKaka=String.format("%d", (int)(w*ss*mTraceData.zDistance/1000));
			else if(selectedInfoMode==2)strKaka=String.format("%d", (int)(w*ss*mTraceData.zDistance/10000));
			tvInfoKLULI.setText(strKaka);
		}
	}
	
	/**
	 * Resets only invalidNum. Because maxVel is kept across calls, repeated calls keep the earlier
	 * maximum. A null or empty showData leaves the count at 0.
	 */
	void setInValidNum()
	{
		invalidNum = 0;
		if (TraceHandle.getInstance().showData != null)
			if (TraceHandle.getInstance().showData.size() >= 1){
				for (TracePostion t : TraceHandle.getInstance().showData){
					if(t.signal==100||t.vel<1.0)invalidNum++;
					if(maxVel<t.vel)
						maxVel = (int) t.vel;
				}
			}
	}

	TraceData mTraceData;
	@SuppressLint("DefaultLocale") void setTraceInfo()
	{
		// If this guard fails, mTraceData stays null and the panel keeps its layout defaults.
		if (TraceHandle.getInstance().showData != null && TraceHandle.getInstance().editIndex >= 0) {
			TextView tvInfoDistance=(TextView) findViewById(R.id.tv_distance);
			ImageView ivInfoMode=(ImageView) findViewById(R.id.iv_reliangmode);
			TextView tvInfoZTime=(TextView) findViewById(R.id.tv_alltime);
			TextView tvInfoMoveTime=(TextView) findViewById(R.id.tv_movetime);
			TextView tvInfoPVel=(TextView) findViewById(R.id.tv_pingju_v);
			TextView tvInfoPMoveVel=(TextView) findViewById(R.id.tv_pingjumove_v);
			TextView tvInfoXVel=(TextView) findViewById(R.id.tv_limit_v);
			
			ArrayList<TraceData> traceData = TraceHandle.getInstance().getTraceDatas();
			int i = TraceHandle.getInstance().editIndex;
			// The stored mode must be in 0..5 because it indexes mTraceResId on the next line.
			mTraceData = traceData.get(i);
			selectedInfoMode = mTraceData.mode;
			ivInfoMode.setBackgroundResource(mTraceResId[selectedInfoMode]);
			
			// Divides zDistance by 1000 and shows one decimal, so 12345 gives "12.3".
			String strDis = String.format("%.1f", mTraceData.zDistance/1000.0);
			tvInfoDistance.setText(strDis);
			setKaka();
			setInValidNum();
			
			// zTime is converted from milliseconds to seconds and split into h:m:s. For example,
			// 3725000 ms gives 3725 s, shown as 01:02:05.
			long zTime = mTraceData.zTime/1000;
			int h = (int) (zTime/3600);
			int m = (int)((zTime-h*3600)/60);
			int s = (int) (zTime - h*3600 - m*60 );
			String strXtime = String.format("%02d:%02d:%02d", h,m,s);
			tvInfoZTime.setText(strXtime);
			
			// m/s to km/h
			String strVel =String.format("%.1f", mTraceData.zDistance*3.6f/zTime);
			tvInfoPVel.setText(strVel);
			
			// Moving time is total seconds minus invalidNum. When that is zero or negative, both
			// the time (00:00:00) and the speed ("0.0") are zeroed.
			zTime -= invalidNum;
			if(zTime>0)
			{
			h = (int) (zTime/3600);
			m = (int)((zTime-h*3600)/60);
			s = (int) (zTime - h*3600 - m*60 );
			}
			else
			{
				h = 0;
				m = 0;
				s = 0;
			}
			strXtime = String.format("%02d:%02d:%02d", h,m,s);
			tvInfoMoveTime.setText(strXtime);
			
			if(zTime>0)strVel =String.format("%.1f", mTraceData.zDistance*3.6f/zTime);
			else strVel="0.0";
			tvInfoPMoveVel.setText(strVel);
			String strVelMax = String.valueOf(maxVel);
			tvInfoXVel.setText(strVelMax);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Starts analytics session tracking for this screen; the matching onPause call closes it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
