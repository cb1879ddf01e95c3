/*
 * Runs the map package queue held by MapDownloader in the background, one file at a time through a
 * FileDownloadManager, installing downloaded packages with MapInstaller. Each pass, downNextUrl,
 * runs on the Timer thread: it installs what is already downloaded, then starts the current file.
 * The listener built in onCreate schedules the next pass 50 ms after success or an existing file
 * and 5000 ms after failure; a pause schedules nothing. Bound activities use LocalBinder to pause,
 * restart and read speed and install state.
 */
package com.dordero.mappackage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dordero.activitys.MyMapActivity;
import com.besttone.igogo.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 该后台服务用于下载和安装地图
 */
public class MapDownloadService extends Service {
	private static String TAG="MapDownloadService";
	FileDownloadListener mListener;
	FileDownloadManager mFDM = new FileDownloadManager();
	Timer mTimer = new Timer();
	boolean mIsInstalling = false;
	boolean mIsInstalled = false;
	private String mSavePath;

	@Override // 返回此服务所绑定到的 Binder
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// 绑定，用于 Activity 同 Service (地图下载服务)通信
	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		MapDownloadService getService() {
			return MapDownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "create service");
		myNotiManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Read once at creation and used as the prefix for each file's save path.
		mSavePath = MapDownloader.getInstance().getSavePath();
		// 新建一个后台下载的监听器
		mListener = new FileDownloadListener() {

			@Override
			public void onDownload(int status) {
				// 如果当前任务下载失败，延时5秒后重启新的下载任务
				// 下载完成，或者本身有此文件，则重启下载任务
				switch(status){
				// DOWNLOADING and PAUSE schedule nothing; PAUSE has no case, so a paused queue
				// waits for reStartDownload.
				case DOWNLOADING:

				break;
				case SUC:
				case HAVEDOWN:
					MapDownloader.getInstance().hasDownloaded();  // 地图下载状态更新
					startNextTask();
				break;
				case FAIL:
					startNextTask(5000);
				break;
				}
			}

			@Override
			public void onSizeChange(int size, int max) {
				MapDownloader.getInstance().sizeChange(size, max); // 大小状态更新
			}
		};

		// 创建后立即下载第一个
		startNextTask();
	}

	private void startNextTask(){startNextTask(50);}

	private void startNextTask(int wait){
		try {
		// After onDestroy cancels the timer, schedule throws IllegalStateException, so a late
		// callback only logs.
		mTimer.schedule(new TimerTask(){

			@Override
			public void run() {
				// a paused queue starts no package, not even a failed one's delayed retry
				if (!isPause())
					downNextUrl();
			}
			
		}, wait);
		} catch (IllegalStateException e) {
			Log.d(TAG, "timer cancelled, task not scheduled");
		}
	}
	/**
	 * 开始下载指定国家的一个地图包
	 * @param url 下载路径
	 * @param destfile 保存路径（目录或者具体文件路径）
	 */
	private void startDownload(String url, String destfile){
		mFDM.startDownload(url, destfile, mListener);
	}

	/**
	 * 再延或初始下载
	 */
	public void reStartDownload(){
		// Clearing the flag is what lets the scheduled task's isPause check pass and call
		// downNextUrl.
		mFDM.resumeDownload();
		startNextTask();
	}

	/**
	 * 暂停下载
	 */
	public void pauseTask(){
		mFDM.pauseDownload();
	}

	public float getSpeed(){
		return mFDM.getSpeed();
	}

	public boolean isPause(){
		return mFDM.isPause();
	}

	public boolean isDownloading(){
		return mFDM.isDownloading();
	}

	public boolean isInstalling(){
		return mIsInstalling;
	}
	public boolean isInstalled(){
		return mIsInstalled;
	}

	void setInstalling(boolean installing){
		this.mIsInstalling = installing;
	}

	/**
	 * 下载下一个地图包，下载前先安装本地已下载的包
	 * @return 有待下载的地图时为true，否则为false
	 */
	public boolean downNextUrl(){
		// 如果没有待下载的文件
		if(!MapDownloader.getInstance().isNeedDownload()){
			// 如果已下载的不只有base包，则安装
			if( !isOnlyHasBase()){
				// When reached through startNextTask, installation runs on the timer thread, with
				// isInstalling true for its whole length.
				setInstalling(true);
				//安装本地已下载文件，并清空下载列表
				boolean hasData = false;
				for(MapsJson.MapsItem item: MapDownloader.getInstance().mMaps){
					if(MapDownloader.getInstance().isDownloaded(item)){
						MapInstaller.getInstance().install(item);
						hasData = true;
					}
				}
				// Clearing the list empties the queue whether or not anything was installed.
				MapDownloader.getInstance().clear();
				setInstalling(false);

				if(hasData){ //之前有有效安装操作
					mIsInstalled = true;
					cancelNotify(); // 取消下载通知
					setNotiContent("地图已全部下载并安装，请重启软件来使用新地图");
				}
			}
			return false;
		}

		int num = MapDownloader.getInstance().mMaps.size();
		for(int i=0; i<num; ++i){
			MapsJson.MapsItem item = MapDownloader.getInstance().mMaps.get(i);
			// 如果已有此文件，安装文件
			if (( MapDownloader.getInstance().isDownloaded( item ) )){
				// 如果是base，则判断本地是否有除base以外其他已下载地图
				if(item.id.compareToIgnoreCase("base")==0){
					// If base is the only downloaded package, break ends the whole scan, so
					// downloaded packages listed after it are not installed in this pass.
					int dlcount = MapDownloader.getInstance().getDowloadedCount();
					if(dlcount<=1){// 本地没有其他已下载地图
						break; // 跳出for循环，不安装该base
					}
				}
				// 其他包，或者base且本地已有其他已下载包，都执行安装
				setInstalling(true);
				MapInstaller.getInstance().install(item);
				MapDownloader.getInstance().delete(item); // 已下载列表中去除已安装的文件
				setInstalling(false);
				// Setting i to -1 makes ++i restart at 0, and num is re-read because delete shrank
				// the list.
				i=-1 ; num = MapDownloader.getInstance().mMaps.size(); // 列表已变化，重新开始for循环
			}
		}

		// 获取当前下载文件
		MapsJson.MapFile url = MapDownloader.getInstance().getCurDown();
		// With no current file nothing starts, yet true is still returned.
		if(url!=null){
			// 开始下载 当前任务
			startDownload(url.url, mSavePath+url.sf);
		}
		
		return true;
	}
	/**
	 * 已下载的包是否只有基础包
	 * @return true=只有基础包 （若无已下载地图，则为false）
	 */
	private boolean isOnlyHasBase(){
		// Example: downloaded {base} gives true, {base, x} gives false at the second match, and
		// none gives false.
		int count=0;
		String id="";
		for(MapsJson.MapsItem item: MapDownloader.getInstance().mMaps){
			if(item.hasDownloaded()){
				if(++count>=2)
					return false;
				else
					id = item.id;
			}
		}
		return count>=1 && id.compareToIgnoreCase("base")==0;
	}

	@Override
	  public int onStartCommand(Intent i, int flags, int sid) {
		Log.d(TAG, "start service");
	    return super.onStartCommand(i, flags, sid);  
	  }

	@Override
	public void onDestroy() {
		// Pausing first sets the flag and cancels the transfer; cancelling the timer then drops
		// pending passes.
		mFDM.pauseDownload();
		mTimer.cancel();
		super.onDestroy();
		Log.d(TAG, "stop service");
	}

	NotificationManager myNotiManager;

	private void setNotiContent(String text){
		Intent notifyIntent = new Intent(this, MyMapActivity.class);

        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.putExtra("reset", true);
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);
        Notification myNoti = new Notification();

        myNoti.icon=R.drawable.ic_launcher;
        myNoti.tickerText=text;
        myNoti.defaults=Notification.DEFAULT_SOUND;
        myNoti.setLatestEventInfo(this,
                    "远游", text, appIntent);
        // Same id as cancelNotify, so a new notice replaces the earlier one.
        myNotiManager.notify(9945, myNoti);
	}

	public void cancelNotify(){
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(9945);
	}
}
