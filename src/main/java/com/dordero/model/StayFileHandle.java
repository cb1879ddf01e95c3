/*
 * Keeps the stay-hotel entries, newest first, in a process-wide instance backed by a serialized
 * object file under Start.RUNDIR. The list is read from the file when an instance is built. add,
 * delete(StayHotelData) and removeAll write the whole list back through save, and getListStay
 * hands out the live list.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class StayFileHandle
{
	private static String HISTORYPATH = Start.RUNDIR+"/stayhotel.dat";
	private static StayFileHandle instance = new StayFileHandle();
	private ArrayList<StayHotelData> mListStay = new ArrayList<StayHotelData>();
	
	public StayFileHandle()
	{
		load();
	}
	
	public static StayFileHandle getInstance() 
	{
		return instance;
	}
	
	public ArrayList<StayHotelData> getListStay()
	{
		return mListStay;
	}

	public void load()
	{
		mListStay.clear();
		ReadObjectsFromFile<StayHotelData> readFile = new ReadObjectsFromFile<StayHotelData>();
		readFile.onReadObjectsList(HISTORYPATH, mListStay);
	}
	
	public void save()
	{
		WriteObjectsToFile<StayHotelData> writeFile = new WriteObjectsToFile<StayHotelData>();
		writeFile.onWriteObjects(HISTORYPATH, mListStay);
	}
	
	/**
	 * Stamps the current country and time, inserts the entry at the front and saves. A null entry,
	 * or one already in the list by equals, is not added, and the method returns false.
	 */
	public boolean add(StayHotelData data) 
	{
		if(data != null)
			data.countryID = Start.getInstance().mSelectedCountryID;
		
		if(data != null && !haveSameData(data))
		{
			int index = mListStay.indexOf(data);
			if(index >= 0)
				this.delete(index);
			data.setCurrentTimeMillis( System.currentTimeMillis());
			mListStay.add(0,data);
			save();
			return true;
		}
		return false;
	}
	

	/**
	 * delete(int) does not save to the file; the removal is kept only after a later save().
	 * delete(StayHotelData), the toggle of POI details, saves.
	 */
	public void delete(int index) 
	{ 
		if(index >= 0 && index < mListStay.size())
		{
			mListStay.remove(index);
		}
	}
	
	public boolean delete(StayHotelData hd)
	{
		// A null entry or an empty list reports true without saving.
		if(hd == null || mListStay.size() < 1)
		{
			return true;
		}
		
		boolean isTrue = mListStay.remove(hd);
		save();
		return isTrue;
	}

	public boolean haveSameData(StayHotelData hd)
	{
		if(hd == null || mListStay.size() < 1)
		{
			return false;
		}
		
		boolean isTrue = mListStay.contains(hd);
		return isTrue;
	}
	
	public void removeAll()
	{
		StayHotelData data;
		
		//使用新的数组时，可以避免少删除一半数据的问题
	
		ArrayList<StayHotelData> listStay = new ArrayList<StayHotelData>();
		for(StayHotelData tmp:mListStay)
		{
				listStay.add(tmp);
		}
		// Only entries of the currently selected country are removed, so other countries' entries
		// survive the save.
		for(int i = 0; i < listStay.size(); i++)
		{
			data = listStay.get(i);
			if(data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) == 0)
				mListStay.remove(data);
		}
		
		save();
	}
}
