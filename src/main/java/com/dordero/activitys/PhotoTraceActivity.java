/*
 * Finds storage JPEGs whose EXIF time falls within the current TraceHandle track and attaches the
 * selected ones to track points. onCreate takes the first and last point times as the range. A
 * background thread then walks the DCIM folders, feeds matching photos to TracePhotoAdapter and
 * posts FINISHFINDPIC. onSelected runs setPicToTrace on another thread, which copies the selected
 * pictures, clears every point's picture, matches photos to points by whole seconds, saves, and
 * posts FINISHSETPIC to close the screen.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dordero.adapters.TracePhotoAdapter;
import com.dordero.model.TraceHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoTraceActivity extends BaseActivity implements TracePhotoAdapter.selectItemListener{
	/**
	 * What codes sent to mHandler from the two worker threads.
	 */
	public final static int FINISHFINDPIC = 3021;
	public final static int FINISHSETPIC = 3023;
	List<String> list_ = new ArrayList<String>();
	
	private ListView mListView;
	private TracePhotoAdapter mTracePhotoAdapter;
	/**
	 * Both stay 0 when there is no track data, so only photos whose EXIF time is 0 pass the range
	 * test.
	 */
	long startTime = 0;
	long endTime = 0;
	/**
	 * Incremented on the scan thread and read in updateList only after FINISHFINDPIC arrives.
	 */
	int picnum = 0;
	
	private ProgressDialog dialog = null;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISHFINDPIC:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				updateList();
				break;
			case FINISHSETPIC:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				PhotoTraceActivity.this.finish();
				break;
			}
		}
	};
	
	void updateList()
	{
		mTracePhotoAdapter.notifyDataSetChanged();
		
		if(picnum < 1)
			Toast.makeText(this, "该行程时间段内没有拍照片。", Toast.LENGTH_SHORT).show();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_phototrace);
		this.mListView = (ListView)findViewById(R.id.listview);
	    mListView.setVerticalScrollBarEnabled(false);
	    
        if(this.mTracePhotoAdapter == null) {
            this.mTracePhotoAdapter = new TracePhotoAdapter(this);
            this.mTracePhotoAdapter.setListener(this);
        }
        mListView.setAdapter(this.mTracePhotoAdapter);
        
        // The range must be set before scanAlljpg, since its thread filters photos by these two
        // times.
        this.setPicXTime(); 
        this.scanAlljpg();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Quick repeated taps are ignored.
				if (!Utils.isFastDoubleClick()) {
					mTracePhotoAdapter.onSelectedThis(position);
				}
			}
		});
	}
	
	private void setPicXTime(){
		
		if(TraceHandle.getInstance().showData == null)
			return;
		
		int size = TraceHandle.getInstance().showData.size();
		if(size < 1){
			return;
		}
		// The first point's time is the start and the last point's time is the end.
		startTime = TraceHandle.getInstance().showData.get(0).time;
		endTime = TraceHandle.getInstance().showData.get(size - 1).time;	
	}

	public void onBack(View v) {
		finish();
	}
	
	public void finish() {
		// The adapter is cleared on every close, including the one after FINISHSETPIC.
		if(this.mTracePhotoAdapter != null)
			this.mTracePhotoAdapter.clear();
		super.finish();
	}
	
	void setPicToTrace(){
		
		dialog = ProgressDialog.show(this, "", "照片与轨迹整理中...");
		
		new Thread() {
			public void run() {
				
				if(TraceHandle.getInstance().showData == null){
					// With no track the screen closes without changes, and likewise when nothing
					// is selected.
					mHandler.sendEmptyMessage(FINISHSETPIC);
					return;		
				}
				
		        ArrayList<TracePhotoAdapter.TracePhotoItem> picList = PhotoTraceActivity.this.mTracePhotoAdapter.getSelectedPic();
		        int picNum = picList.size();
		        if(picNum < 1){
		        	mHandler.sendEmptyMessage(FINISHSETPIC);
		        	return;
		        }

		        // The copy happens before the points are cleared and matched.
		        TraceHandle.getInstance().copyPic2Trace(picList);
		        
				/* 清除所有点的照片，重新进行照片和时间匹配 */
				int size = TraceHandle.getInstance().showData.size();
				
				for(int i = 0 ; i < size ; i++){
					TraceHandle.getInstance().showData.get(i).picPath = null;
				}
				
				// Counts the points that received a photo; saveEdit is given this count.
				int add = 0;

				/* 进行照片与轨迹的对应 */
				for (int i = 0; i < size; i++) {

					// Integer division by 1000 compares whole units: times 1500 and 1999 both
					// become 1 and match, while 999 becomes 0 and does not.
					long datatime = (TraceHandle.getInstance().showData.get(i).time) / 1000;
					for (int j = 0; j < picNum; j++) {

						long timep = (picList.get(j).time) / 1000;
						if (datatime == timep) {

							TraceHandle.getInstance().showData.get(i).picPath = picList
								.get(j).picPath;
							
							add++;
							// The first selected photo with the same second wins, and one photo
							// may be assigned to several points.
							break;
						}
					}
				}

				TraceHandle.getInstance().saveEdit(add);
				mHandler.sendEmptyMessage(FINISHSETPIC);
			}
		}.start();
	}
	
    public void onSelected(View v) {
    	if (!Utils.isFastDoubleClick()) {
    		setPicToTrace(); 
    	}    	
    }
		
	private void searchJpg(File fileold) {

		// Paths containing a dot are not descended, and unreadable folders are skipped by the
		// empty catch.
		if (fileold.getPath().indexOf('.') < 0) {
			try {
				// 获取根目录下的所有文件
				File files[] = fileold.listFiles();
				if (files.length > 0) {// 如果根目录的长度大于零
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							searchJpg(files[i]);
						} else {
							if (getImageFile(files[i].getPath())) {
								list_.add(files[i].getPath());
							}
						}
					}

				}
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("DefaultLocale") 
	private boolean getImageFile(String fName) {
		boolean re = false;
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
 
		if (end.equals("jpg") || end.equals("jpeg")) {
			
			re = true;
			
			// Each JPEG's parent folder is recorded once in dcimlist.
			String dcim = fName.substring(0, fName.lastIndexOf("/") + 1);
			if(dcimlist.contains(dcim))
				re = true;
			else
				dcimlist.add(dcim);
		}
		
		return re;
	}
	
    public List<String> dcimlist = new ArrayList<String>();//存储含有DCIM的文件绝对路径(不包含文件名)
	private void scanAlljpg() {

		dialog = ProgressDialog.show(this, "", "正在搜索匹配行程的图片...");

		new Thread() {
			public void run() {
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				ArrayList<String> allSD = Utils.scanAllMaybeSD(true);
				// where no storage root has "sd" in its name, the primary external storage
				if (allSD.size() < 1)
					allSD.add(Environment.getExternalStorageDirectory().getPath());
				for (String sdpath : allSD) {
					File f = new File(sdpath + "/DCIM/");
					searchJpg(f);
				}
				
				for(String picName : list_){
					
					long timep = Start.getExifDatelongtime(picName);
					
					// The range is inclusive at both ends.
					if(timep >= startTime && timep <= endTime){
						// Photos are added from this background thread; the list is redrawn only
						// in updateList on the UI thread.
						mTracePhotoAdapter.addPhoto(picName);
						picnum ++;
					}
				}
		
				mHandler.sendEmptyMessage(FINISHFINDPIC);
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void selectItemListener(int pos) { 
		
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
