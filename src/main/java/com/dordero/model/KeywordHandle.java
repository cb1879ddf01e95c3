/*
 * Keeps a most-recent-first list of up to 20 keyword strings. The list is loaded from keyword.dat
 * under Start.RUNDIR when the singleton is built and is written back only when save is called.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class KeywordHandle {

	private static KeywordHandle instance = new KeywordHandle();
	
	public static KeywordHandle getInstance() {
		return instance;
	}

	public ArrayList<String> mListKey=new ArrayList<String>();
	private String KeywordPATH="";
	
	private KeywordHandle() {
		if (Start.RUNDIR.length() <= 0)
			Start.getInstance().checkRundir();
		
		KeywordPATH = Start.RUNDIR + "/keyword.dat" ;
		load();
	}
	
	private void load()
	{
		mListKey.clear();
		ReadObjectsFromFile<String> readFile = new ReadObjectsFromFile<String>();
		readFile.onReadObjectsList( KeywordPATH , mListKey);
	}
	
	public void save()
	{
		WriteObjectsToFile writeFile = new WriteObjectsToFile<String>();
		writeFile.onWriteObjects( KeywordPATH , mListKey);
	}

	/**
	 * Moves an existing entry to the front or inserts a new one there; with 20 entries, adding a
	 * new one gives 21 and drops the oldest at index 20. The list is not saved here.
	 */
	public void add( String strName )
	{
		int index = mListKey.indexOf( strName );
		if ( index >= 0 )
		{
			mListKey.remove( index );
		}
		
		mListKey.add ( 0 , strName);
		int size = mListKey.size();
		if ( size > 20 )
		{
			mListKey.remove( 20 );
		}
	}
}
