/*
 * Keeps a queue of map packages to download, saved as a list of MapsItem in downinfo.dat, and
 * works out which file of which item is being fetched. getCurDown picks the next unfinished file,
 * sizeChange and hasDownloaded fold byte counts back into that file and its item, and save writes
 * the queue back. Download control goes to MapDownloadService, bound through an intent with a
 * fixed action. Calls that reach the service only act after onServiceConnected has set both
 * mService and mBound.
 */
package com.dordero.mappackage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dordero.mappackage.MapDownloadService.LocalBinder;
import com.dordero.mappackage.MapsJson.MapFile;
import com.dordero.mappackage.MapsJson.MapsItem;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.WriteObjectsToFile;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MapDownloader {
	private MapDownloadService mService;
	private String mSavePath = "";
	private static String mDownfile = "";
	/**
	 * Eager singleton: the constructor runs when the class initializes, so Start.RUNDIR must
	 * already hold the run directory by then.
	 */
	private static MapDownloader instance = new MapDownloader();
	/**
	 * Order matters: getCurDown and isFirstItem read positions 0 and 1, with an optional "base"
	 * entry in front.
	 */
	public ArrayList<MapsItem> mMaps = new ArrayList<MapsItem>();
	private MapDownloader() {
		mDownfile = Start.RUNDIR + "/" + "downinfo.dat";
		mSavePath = Start.RUNDIR + "/" + "install/";
		load();
		mdsIntent = new Intent();
		mdsIntent.setAction("com.dordero.mappackage.action.MapDownloadService");
	}
	
	public String getSavePath(){
		return mSavePath;
	}
	
	public static MapDownloader getInstance(){
		return instance;
	}
	
	/**
	 * Reloads from the new location, discarding the queue held in memory.
	 */
	public void changeSDPath( String sdpath ){
		mDownfile = sdpath + "/" + "downinfo.dat";
		mSavePath = sdpath + "/" + "install/";
		load();
	}
	
	public boolean hasData(){
		return mMaps.size()>0;
	}
	
	/**
	 * contains relies on MapsItem.equals, so an item with the same name and id is rejected and
	 * nothing is saved.
	 */
	public boolean add( MapsItem item ){
		if( !mMaps.contains(item) ){
			mMaps.add(item);
			save();
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * A leading "base" entry is skipped: [base, X] with key X gives true, while [base] alone gives
	 * false.
	 */
	public boolean isFirstItem( String key ){
		int size = mMaps.size();
		if( size > 0 ){
			MapsItem item = mMaps.get(0);
			if( item.id.compareToIgnoreCase("base")==0 ){
				if( size<2 ) return false;
				item = mMaps.get(1);
			}
			if( item.id.compareToIgnoreCase(key) == 0 ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The file and item in progress, set by getCurDown; hasDownloaded clears only the file, and
	 * stopDownload and cancelDownload clear both.
	 */
	MapFile mCurDownMF = null;
	MapsItem mCurDownItem = null;
	
	/**
	 * Codes: -1 finished, 0 to 99 the percent of the current item (cursize 512 of 2048 gives 25),
	 * -2 queued but not current, -100 not in the queue.
	 */
	public int getDlStatus( String key ){
		if( hasData() ){
			for( MapsItem item : mMaps ){
				if( item.id.compareToIgnoreCase(key) == 0 ){
					if( isDownloaded(item) )
						return -1;
					else if( isDownloading(item) )
						return  (int)(item.cursize*100.0/item.size);
					else
						return -2;
				}
			}
		}
		return -100;
	}
	
	public int getPercent( String key ){
		if( hasData() ){
			for( MapsItem item : mMaps ){
				if( item.id.compareToIgnoreCase(key) == 0 ){
					return (int)(item.cursize*100.0/item.size);
				}
			}
		}
		return 0;
	}
	
	public int getDlPercent( String key ){
		if( hasData() ){
			for( MapsItem item : mMaps ){
				if( item.id.compareToIgnoreCase(key) == 0 ){
					if( isDownloaded(item) )
						return 100;
					else if( isDownloading(item) )
						return (int)(item.cursize*100.0/item.size);
					return 0;
				}
			}
		}
		return 0;
	}
	
	/**
	 * The paused flag is saved first, so once the service is unbound getCurDown skips this item.
	 */
	public void pauseItem( Context context, String key ){
		if( hasData() ){
			for( MapsItem item : mMaps ){
				if( item.id.compareToIgnoreCase(key) == 0 ){
					item.paused=true;
					save();
					if( isDownloading(item) ){
						stopDownload(context);
					}
					return;
				}
			}
		}
	}
	
	/**
	 * resumeDownload reaches the service only over an existing connection, because mBound is set
	 * in onServiceConnected and not by bindService.
	 */
	public void resumeItem( Context context, String key ){
		if( hasData() ){
			for( MapsItem item : mMaps ){
				if( item.id.compareToIgnoreCase(key) == 0 ){
					item.paused = false;
					save();
					if( !isDownloading() ){
						startDownload(context);
						resumeDownload();
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Returns right after the removal, so the for-each loop never steps on the changed list.
	 */
	public void deleteItem( Context context, String key ){
		if( hasData() ){
			for( MapsItem item : mMaps ){
				if( item.id.compareToIgnoreCase(key) == 0 ){
					mMaps.remove(item);
					save();
					if( isDownloading(item) ){
						stopDownload(context);
						String delpath = mSavePath + item.id;
						// Only paths that resolve inside the save path are deleted; an id such as
						// "../x" is skipped.
						if( isInside(mSavePath, delpath) )
							Utils.delete(delpath);
						// Binds again so that the remaining items keep downloading.
						startDownload(context);
					}
					return;
				}
			}
		}
	}
	
	public int getDowloadedCount(){
		int cnt = 0;
		for( MapsItem item : mMaps ){
			if( isDownloaded(item) ) cnt++;
		}
		return cnt;
	}
	
	/**
	 * An item whose size and cursize are both 0 counts as downloaded.
	 */
	public boolean isDownloaded( MapsItem item ){
		return item.cursize == item.size;
	}
	
	public boolean isDownloading( MapsItem item ){
		if( item==null || mCurDownItem==null )
			return false;
		return item.id.compareTo(mCurDownItem.id) == 0;
	}
	
	public boolean isFirstItem( MapsItem item ){
		if( mMaps ==null || mMaps.size()==0 )
			return false;
		MapsItem frist = mMaps.get(0);
		return ( frist.id.compareTo(item.id)==0 );
	}
	
	public boolean isInQueue( MapsItem item ){
		return mMaps.contains(item);
	}
	
	public boolean isDownloading( String key ){
		for( MapsItem item : mMaps ){
			if( item.id.compareToIgnoreCase(key) == 0 ){
				return isDownloading(item);
			}
		}
		return false;
	}
	
	public boolean isPaused( String key ){
		for( MapsItem item : mMaps ){
			if( item.id.compareToIgnoreCase(key) == 0 ){
				return item.paused;
			}
		}
		return false;
	}
	
	public boolean isNeedDownload(){
		for( MapsItem item : mMaps ){
			if( !isDownloaded(item) && !item.paused )  return true;
		}
		return false;
	}
	
	public boolean isAllDownloaded(){
		for( MapsItem item : mMaps ){
			if( !isDownloaded(item) )  return false;
		}
		return true;
	}
	
	public boolean isInstalled(){
		if( mBound && mService != null ){
			return mService.isInstalled();
		}
		return false;
	}
	
	public boolean isInstalling(){
		if( mBound && mService!=null ){
			return mService.isInstalling();
		}
		return false;
	}
	
	public float getSpeed(){
		if( mBound && mService!=null ){
			return mService.getSpeed();
		}
		return 0f;
	}
	
	public float getPercent(){
		if( mCurDownItem!= null ) 
			return mCurDownItem.cursize*100.f/mCurDownItem.size;
		return 0f;
	}
	
	/**
	 * Returns the cached file if there is one; otherwise it takes the first file with cursize !=
	 * size in the first unpaused, unfinished item. The scan ends after the first item not named
	 * "base", so with [base done, A paused, B] it returns null.
	 */
	public MapFile getCurDown(){
		if( mCurDownMF!=null ) return mCurDownMF;
		if( isNeedDownload() ){
			for( int i=0; i<mMaps.size(); i++ ){
				MapsItem item = mMaps.get(i);
				if( !isDownloaded(item) && !item.paused ){
					for( MapFile mf : item.files ){
						if( mf.cursize!=mf.size ) {
							mCurDownItem = item;
							mCurDownMF = mf;
							return mCurDownMF;
						}
					}
				}
				// only the base package and the first country after it are considered
				if( item.id.compareToIgnoreCase("base")!=0 )
					break;
			}
		}
		mCurDownItem = null;
		return null;
	}
	
	/**
	 * Marks the file complete when its size is known, then rebuilds the item total from all of its
	 * files (100 and 50 give 150). Clearing the file lets getCurDown move on.
	 */
	public void hasDownloaded(){
		if( mCurDownMF != null ){
			if( mCurDownMF.size>0 )
				mCurDownMF.cursize = mCurDownMF.size;
			mCurDownItem.cursize = 0 ;
			for( MapFile mf : mCurDownItem.files ){
				mCurDownItem.cursize += mf.cursize;
			}
		}
		mCurDownMF = null;
	}
	
	/**
	 * dsize is the file's byte count so far, not a delta: going from 300 to 500 adds 200 to the
	 * item.
	 */
	public void sizeChange( int dsize, int size ){
		if( mCurDownMF != null ){
			if( size>0 )
				mCurDownMF.size = size;
			int db = dsize-mCurDownMF.cursize;
			mCurDownMF.cursize =  dsize;
			mCurDownItem.cursize += db;
		}
	}
	
	public void delete( MapsItem item ){
		mMaps.remove(item);
		save();
	}
	
	public void clear(){
		mMaps.clear();
		save();
	}
	
	/**
	 * Clearing first makes a reload replace the list rather than add to it.
	 */
	private void load(){
		mMaps.clear();
		ReadObjectsFromFile<MapsJson.MapsItem> readFile = new ReadObjectsFromFile<MapsJson.MapsItem>();
		readFile.onReadObjectsList(mDownfile, mMaps);
	}
	
	public void save(){
		WriteObjectsToFile<MapsItem> writeFile = new WriteObjectsToFile<MapsItem>();
		writeFile.onWriteObjects(mDownfile, mMaps);
	}
	
	boolean mBound = false;
	private Intent mdsIntent;
	/**
	 * Disconnection clears only mBound, so checks test both mBound and mService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			if (binder != null) {
				mService = binder.getService();
				mBound = true;
			}
		}
	};
	
	/**
	 * Binds only when some unpaused item is unfinished; BIND_AUTO_CREATE creates the service if
	 * needed.
	 */
	public void startDownload( Context context ){
		if( isNeedDownload() ){
			// an implicit service Intent is refused from Android 5 on; the package makes it explicit
			mdsIntent.setPackage(context.getPackageName());
			context.bindService(mdsIntent, mConnection, Context.BIND_AUTO_CREATE);	
		}
	}
	
	/**
	 * Stops the service, deletes each item's folder under the save path, resets the current file
	 * and item, then empties and saves the queue.
	 */
	public void cancelDownload( Context context ){
		stopDownload(context);
		for( MapsItem item : mMaps ){
			String delpath = mSavePath + item.id;
			if( isInside(mSavePath, delpath) )
				Utils.delete(delpath);
		}
		mCurDownItem = null;
		mCurDownMF = null; 
		clear();
	}
	
	/**
	 * Canonical paths resolve ".." and links; the trailing separator keeps "/run/install2" from
	 * matching base "/run/install". An IOException counts as outside.
	 */
	private static boolean isInside( String base, String path ){
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			if( !b.endsWith(File.separator) ) b = b + File.separator;
			return p.startsWith(b);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The current file and item are cleared before pausing, so getCurDown has to choose again on
	 * the next bind.
	 */
	public void stopDownload( Context context ){
		mCurDownMF = null;
		mCurDownItem = null;
		pauseDownload();
		if( mBound ){
			mService.cancelNotify();
			context.unbindService(mConnection);
			mBound = false;
		}
	}
	
	public void pauseDownload(){
		if( mBound && mService!=null ){
			mService.pauseTask();
		}
	}
	
	public boolean isPause(){
		if( mBound && mService!=null ){
			return mService.isPause();
		}
		return false;
	}
	
	public boolean isStarted(){
		return mBound && mService != null;
	}
	
	public boolean isDownloading(){
		if( mBound && mService!=null ){
			return mService.isDownloading();
		}
		return false;
	}
	
	public void resumeDownload(){
		if( mBound && mService != null ){
			mService.reStartDownload();
		}
	}
	
	/**
	 * One-shot flag: once set, isNeedShowAlert stays false while this instance lives.
	 */
	private boolean hasShowAlert = false;
	
	public void setHasShowAlert(){
		hasShowAlert = true;
	}
	
	public boolean isNeedShowAlert(){
		if( hasShowAlert ){
			return false;
		}else if( mBound && mService != null ){
			return mService.isInstalled();
		}else{
			return false;
		}
	}
}
