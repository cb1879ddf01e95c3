/*
 * Keeps recent destinations in a list stored in LastDest.dat under Start.RUNDIR. Each change
 * through add, clear or delete writes the file at once, and getLastDests returns the live list.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class LastDestFileHandle {

	private static LastDestFileHandle instance = new LastDestFileHandle();
	
	public static LastDestFileHandle getInstance() {
		return instance;
	}

	/**
	 * The instance above is built before this static field is set, so the constructor sees it null
	 * and this line later overwrites it; for that reason load and save rebuild the path
	 * themselves.
	 */
	private static String LASTDESTPATH = Start.RUNDIR + "/LastDest.dat" ;
	
	private ArrayList<LastDest> mListData=new ArrayList<LastDest>();
	
	private LastDestFileHandle() {
		
		if (Start.RUNDIR.length() <= 0) {
			Start.getInstance().checkRundir();
			LASTDESTPATH = Start.RUNDIR + "/LastDest.dat" ;
		}
		
		load();
	}

	private void load()
	{
		mListData.clear();
		ReadObjectsFromFile<LastDest> readFile = new ReadObjectsFromFile<LastDest>();
		LASTDESTPATH = Start.RUNDIR + "/LastDest.dat" ;
		readFile.onReadObjectsList( LASTDESTPATH , mListData);
	}

	private void save()
	{
		WriteObjectsToFile writeFile = new WriteObjectsToFile<LastDest>();
		LASTDESTPATH = Start.RUNDIR + "/LastDest.dat" ;
		writeFile.onWriteObjects( LASTDESTPATH , mListData);
	}

	public boolean add( LastDest data )
	{
		if ( null == data)
			return false;
		
		boolean ret = false;
		
		// An equal entry is removed and the new one appended, so the newest destination is last
		// and no entry appears twice.
		int index = mListData.indexOf( data );
		if( index < 0)
		{
			ret = mListData.add( data );
		}
		else
		{
			mListData.remove( index );
			ret = mListData.add( data );
		}
		
		if( ret )
			save();
		
		return ret;
	}
	
	public ArrayList<LastDest> getLastDests() {
		return mListData;
	}

	public void clear() {
		mListData.clear();
		save();
	}

	public void delete(int index) {
		if(index>=0 && index < mListData.size()){
			mListData.remove(index);
			save();
		}
	}
}
