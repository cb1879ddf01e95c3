/*
 * Lets a button press look up new coordinates for every feature spot held in a local copy, in
 * batches of up to ten. Each result is appended as one line to changeDB.txt in the run directory,
 * comparing the stored and looked-up coordinates with the distance between them. onChange starts a
 * 500 ms timer that posts progress messages and a worker thread that continues from the shared
 * changeNum cursor. When a batch ends, the worker posts a finish message that stops the timer, and
 * the next press carries on with the following records.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.MapsApiUtils;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GGCodeActivity extends BaseActivity {
	
	private CommendFeatureSpotList mCommendFeatureSpotList = null;
	/**
	 * Replaced in getDatafromDB by a shallow copy of the singleton's list, so the worker thread
	 * indexes a list that later reloads of the singleton do not change.
	 */
	ArrayList<CommendFeatureSpotData> mDataSets = new ArrayList<CommendFeatureSpotData>();
	
	/**
	 * Message codes for mHandler: UPDATECHAGENUM refreshes the running count, and FINISHCHAGENUM
	 * stops the timer and shows the final count.
	 */
	public static final int UPDATECHAGENUM = 11300;
	public static final int FINISHCHAGENUM = 11301;
	TextView tvChange ;//转换信息
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch tvChange; the timer and the worker thread only post messages to it.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == UPDATECHAGENUM){
				tvChange.setText("正在转换 " + changeNum + " 笔");
				
			}else if(msg.what == FINISHCHAGENUM){
				if(updateTimer != null){
					updateTimer.cancel();
					updateTimer = null;
				}
				tvChange.setText("已完成转换 " + changeNum + " 笔");
			}
		}
	};
	
	/**
	 * Opened by the first batch and then kept open for the activity's life, so the country header
	 * is written once and later batches append below it.
	 */
	private FileOutputStream fos = null ;
	
	/**
	 * Index of the next record in mDataSets and also the count shown. It only grows after a line
	 * is written, so a failed write retries the same record on the next loop pass.
	 */
	int changeNum = 0; //已经转换的笔数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ggcode);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("获取google坐标");
		tvChange  = (TextView) findViewById(R.id.ggcode_jishu_tv);
		tvChange.setText("已转换 0 笔");
		
		getDatafromDB();
	}
	
	@SuppressWarnings("unchecked")
	private void getDatafromDB() {
		mCommendFeatureSpotList =CommendFeatureSpotList.getInstance();
		mCommendFeatureSpotList.loadByTypeIndexAndKey(-1, "");
		mDataSets.clear();
		// ArrayList.clone copies the list but not the CommendFeatureSpotData objects in it.
		mDataSets = (ArrayList<CommendFeatureSpotData>) mCommendFeatureSpotList.getDataList().clone();
	}

	/**
	 * Keeps the per-record lookups and file writes off the main thread. The finish message is sent
	 * even when saveData2 returns early, so the progress timer always stops.
	 */
	private void changeDB() {
		//从每一条中取出地名，然后用geocode获得地名所对应坐标，，并于原坐标做一比较
		
		//存一个文件
		 new Thread(new Runnable() {
			
			@Override
			public void run() {
				saveData2();
				mHandler.sendEmptyMessage(FINISHCHAGENUM);
			}
		}).start();
	}

	private void saveData(){
		if(fos == null){
			try {
					fos = new FileOutputStream(Start.RUNDIR+"/changeDB.txt");
					String str = "\n\n[" + Start.getInstance().mSelectedCountryID + "]\n" ;
					fos.write(str.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(mDataSets == null || mDataSets.size() < 1 || fos == null) return ;
		
		int roopCount = 0;
		while (roopCount < 10 && changeNum < mDataSets.size()) {
			
			//目前改进为，先用地点关键字作为geocode计算地点，若计算失败则使用地址来计算地点。
			CommendFeatureSpotData data = mDataSets.get(changeNum);
			Geocoder gcd = new Geocoder(GGCodeActivity.this);
			List<Address> list = null;
			try {
				list = gcd.getFromLocationName(data.strName + ",台湾", 1);
				if( list == null || list.size() < 1){
					list = gcd.getFromLocationName(data.strAddr, 1);
				}
			} catch (IOException e) {
				roopCount ++;
				continue;
			}
			//每次最多转换10条记录。
			double lon = 0;
			double lat = 0;
			
			if(list != null && list.size() > 0){
				Address address = list.get(0);
				lon = address.getLongitude();
				lat = address.getLatitude();
				//直接取坐标
			}
			
			//和原坐标对比，求距离
			int distance = (int) Start.getInstance().getDistance(
					new LonLat(data.dLon, data.dLat), new LonLat(lon, lat));
			String str = data.strName + " " + data.strZName + " " +  (float)data.dLon + " " + (float)data.dLat
					+ "[" + distance+"]" + " " + (float)lon + " " + (float)lat + "\n" ; 
			
			try {
				fos.write(str.getBytes());
				fos.flush();
				changeNum ++;
			} catch (Exception e) {
			}
			
			roopCount ++;
		}
	}
	
	/**
	 * Returns without writing if the output file could not be opened or there are no records.
	 * roopCount counts every pass, including failed writes, so one call handles at most ten
	 * records starting at changeNum.
	 */
	private void saveData2(){
		if(fos == null){
			try {
				fos = new FileOutputStream(Start.RUNDIR+"/changeDB.txt");
				String str = "\n\n[" + Start.getInstance().mSelectedCountryID + "]\n" ;
				fos.write(str.getBytes());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(mDataSets == null || mDataSets.size() < 1 || fos == null) return ;
		
		int roopCount = 0;
		while (roopCount < 10 && changeNum < mDataSets.size()) {
			CommendFeatureSpotData data = mDataSets.get(changeNum);
			// Only the address with the suffix appended is looked up. When there is no result,
			// newPt stays the LonLat from the no-argument constructor, and the distance is
			// measured to that.
			LonLat newPt = getGeocode(data.strAddr + ",台湾");
			//和原坐标对比，求距离
			int distance = (int) Start.getInstance().getDistance(
					new LonLat(data.dLon, data.dLat), newPt);
			// Builds one space-separated line per spot with the distance in brackets: name N,
			// second name Z, stored 121.5 25.0, distance 42 and new 121.5004 25.0001 give "N Z
			// 121.5 25.0[42] 121.5004 25.0001". Coordinates are cast to float, so only about seven
			// significant digits are kept.
			String str = data.strName + " " + data.strZName + " " +  (float)data.dLon + " " + (float)data.dLat
					+ "[" + distance+"]" + " " + (float)newPt.GetLon() + " " + (float)newPt.GetLat() + "\n" ; 
			try {
				fos.write(str.getBytes());
				fos.flush();
				changeNum ++;
			} catch (Exception e) {
				
			}
			
			roopCount ++;
			
		}
	}
	
	/**
	 * Parses the raw answer of MapsApiUtils.getLatlng as a JSON string. Malformed JSON or missing
	 * keys are swallowed and leave ll as constructed.
	 */
	LonLat getGeocode(String strAddr){
		LonLat ll = new LonLat();
		
		String str = (String)MapsApiUtils.getInstance().getLatlng(strAddr);
		// the first result's position; an answer without one keeps the empty LonLat
		try {
			JSONArray results = new JSONObject(str).getJSONArray("results");
			if (results.length() > 0) {
				JSONObject loc = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
				ll.SetLonLat(loc.getDouble("lng"), loc.getDouble("lat"));
			}
		} catch (JSONException e) {
		}
		
		return ll;
	}
	

	/**
	 * Stops the progress timer so it cannot post to mHandler after the activity closes. The worker
	 * thread is not stopped here and may still finish its batch.
	 */
	@Override
	public void finish() {
		if(updateTimer != null){
			updateTimer.cancel();
			updateTimer = null;
		}
		super.finish();
	}
	

	
	public void onBack(View v) {
		if(!Utils.isFastDoubleClick())
		this.finish();
	}
	/**
	 * Non-null only while a batch runs: it is set in onChange and cleared by the finish message or
	 * by finish().
	 */
	Timer updateTimer = null;
	/**
	 * A second press while the timer exists only shows a toast, so this button never starts two
	 * worker threads at once. The first progress update comes 500 ms after the press and then
	 * every 500 ms.
	 */
	public void onChange(View v) {
		//定时显示转换的数
		if(updateTimer != null){
			Toast.makeText(GGCodeActivity.this, "正在转换中...", Toast.LENGTH_SHORT).show();
			return;
		}else{
			updateTimer = new Timer();
			updateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(UPDATECHAGENUM);
				}
			}, 500,500);
			
		}

		tvChange.setText("正在转换... ");
		changeDB();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
