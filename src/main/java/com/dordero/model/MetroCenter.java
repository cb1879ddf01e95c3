/*
 * Singleton list of MetroOne entries; add skips null, get returns null for an out-of-range index,
 * and clear also resets mMetroLenth to 0.
 */
package com.dordero.model;

import java.util.ArrayList;

public class MetroCenter {
	
	public int mMetroLenth = 0;
	private ArrayList<MetroOne> mMetroList = new ArrayList<MetroOne>();
	
	private static MetroCenter instance = new MetroCenter();

	public static MetroCenter G() {
		return instance;
	}

	public int getMetroNum() {
		return mMetroList.size();
	}
	
	public void add( MetroOne m )
	{
		if( m!=null)
			mMetroList.add( m );
	}
	
	public void clear( )
	{
		mMetroList.clear();
		mMetroLenth = 0;
	}
	
	public MetroOne get( int index )
	{
		if ( index < 0 || index >= mMetroList.size() )
			return null;
		
		return mMetroList.get( index );
	}	
}
