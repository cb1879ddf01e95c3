/*
 * Holds one LastInfo, made of destinations plus a route setting index, and stores it as a
 * one-element list in LastDestNew.dat under Start.RUNDIR. The singleton loads the file when it is
 * built, and addDest writes it at once. removeDest, clearDest and setRouteConfigIndex change only
 * memory, so callers must call save to keep those changes.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;
import java.util.List;

public class LastDestManager {
	private static LastDestManager instance = new LastDestManager();

	private LastInfo lastInfo;
	private String LASTDESTPATH = Start.RUNDIR + "/LastDestNew.dat";

	private LastDestManager() {
		if (Start.RUNDIR.length() <= 0) {
			Start.getInstance().checkRundir();
			LASTDESTPATH = Start.RUNDIR + "/LastDestNew.dat";
		}

		load();
	}

	public static LastDestManager getInstance() {
		return instance;
	}
	
	//是否上次重新路径规划
	public boolean needResumeNav(){
		return false;
	}

	public List<LastDest> getLastDests() {
		if (lastInfo == null)
			return new ArrayList<LastDest>();

		return lastInfo.getDests();
	}
	/**
	 * 添加一个目的地
	 * @param dest
	 * @return
	 */
	public boolean addDest( LastDest dest ){
		// The record is created on demand, so adding works before any file exists.
		if ( lastInfo == null ) {
			lastInfo = new LastInfo();
		}

		boolean nRet = lastInfo.addDest( dest );
		if( nRet )
		{
			save();
		}

		return nRet;
	}
	/**
	 * 移除一个目的地
	 * @param dest
	 * @return
	 */
	public boolean removeDest( LastDest dest ){
		// With no record there is nothing to remove, which counts as success.
		if ( lastInfo == null ) {
			return true;
		}

		return lastInfo.remove( dest );
	}

	/**
	 * 移除一个目的地
	 * @return
	 */
	public boolean removeDest(){
		// Removes the first destination; the result is false when the list is empty or absent.
		if ( lastInfo == null ) {
			return true;
		}

		return lastInfo.remove( 0 );
	}

	/**
	 * 清除所有目的地
	 * @return
	 */
	public boolean clearDest(){
		if( lastInfo==null )
			return true;

		lastInfo.clear();
		return true;
	}

	/**
	 * 设置路线配置索引
	 * @param index
	 */
	public void setRouteConfigIndex( int index ){
		if( lastInfo == null ){
			lastInfo = new LastInfo();
		}
		lastInfo.setRouteConfigIndex( index );
	}

	/**
	 * 获取路线索引
	 * @return
	 */
	public int getRouteConfigIndex(){
		// 0 is returned when no record is loaded.
		return lastInfo == null ? 0 : lastInfo.getRouteConfigIndex( );
	}

	/**
	 * 加载
	 * @return
	 */
	public boolean load () {
		ArrayList<LastInfo> list = new ArrayList<LastInfo>();

		ReadObjectsFromFile<LastInfo> readFile = new ReadObjectsFromFile<LastInfo>();
		readFile.onReadObjectsList( LASTDESTPATH , list );

		// If nothing is read, the current record is kept; the method returns true either way.
		if ( !list.isEmpty() ) {
			lastInfo = list.get( 0 );
		}

		return true;
	}

	/**
	 * 保存
	 * @return
	 */
	public boolean save () {
		WriteObjectsToFile<LastInfo> writeFile = new WriteObjectsToFile<LastInfo>();
		ArrayList<LastInfo> list = new ArrayList<LastInfo>();
		list.add( lastInfo );
		writeFile.onWriteObjects( LASTDESTPATH , list );

		return true;
	}
}
