/*
 * Started service that keeps an ongoing notification which opens TraceManagerActivity. While it
 * runs, a background thread wakes every ten seconds to log, until the static flag bStop is set.
 * Activities start and stop it through launch and stop. onDestroy raises bStop and removes the
 * notification, and the thread ends at its next wake-up.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.besttone.igogo.R;

public class RecordService extends Service {
	/**
	 * Shared with the worker thread as its loop condition and set in onDestroy.
	 */
	public static boolean bStop = false;
	private NotificationManager myNotiManager;
	
	public static void launch(Activity activity) {
		Intent intent = new Intent("com.dordero.activitys.Service.Record");
		// an implicit service Intent is refused on Android 5+ hosts; the package makes it explicit
		intent.setPackage(activity.getPackageName());
		activity.startService(intent);
	}

	public static void stop(Activity activity) {
		Intent intent = new Intent("com.dordero.activitys.Service.Record");
		intent.setPackage(activity.getPackageName());
		activity.stopService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// START_STICKY asks the system to recreate the service after it has been killed for
		// memory.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		myNotiManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		 new Thread(new Runnable() {
			@Override
			public void run() {
				// The notification is posted from the worker thread before its loop begins.
				setNotiContent("正在记录轨迹...");
				while(!bStop) {
					try {
						// Because of the 10-second sleep, the thread may outlive onDestroy by up
						// to ten seconds before it sees bStop.
						Thread.sleep(10000);
						Log.e("Bob" , "i am still alive");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		bStop = true;
		cancelNotify();
		super.onDestroy();
	}
	
	public void cancelNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 9955 must match the id that setNotiContent passes to notify.
		notificationManager.cancel(9955);
	}
	  
	@SuppressLint("NewApi")
	private void setNotiContent(String text) {
	   Intent notifyIntent =new Intent();
	   ComponentName componetName = new ComponentName("com.besttone.igogo", "com.dordero.activitys.TraceManagerActivity");
	   notifyIntent.setComponent(componetName);
	   // The PendingIntent is fired from outside an activity, so NEW_TASK is needed to start
	   // TraceManagerActivity.
	   notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   
	   PendingIntent appIntent=PendingIntent.getActivity(this,0,notifyIntent, 0);

	   Notification.Builder builder = new Notification.Builder(this);  
	   builder.setContentIntent(appIntent)  
	                .setSmallIcon(R.drawable.ic_launcher)
	                .setTicker(text)
	                .setOngoing(true)
	                .setContentTitle("远游")  
	                .setContentText(text);
	   
	   myNotiManager.notify(9955,builder.getNotification());
	      
	   }
}
