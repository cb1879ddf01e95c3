/*
 * Keeps the route being edited, a start point plus an ordered list of destinations, in one
 * process-wide instance, and stores saved routes in an SQLite file under Start.RUNDIR. The
 * RoutePlanList table holds one row per saved route (name, country id, time in milliseconds), and
 * each route's points live in a separate table named "A" followed by that time. mListRoutePlan
 * mirrors those index rows, newest first. load must run before any method that uses mSQL, and
 * close releases the database. Setting the start or adding or changing a destination also records
 * that point through HistoryFileHandle.
 */
package com.dordero.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class RoutePlanDataHandle 
{
	/**
	 * Computed once, when the class is initialised, from Start.RUNDIR.
	 */
	private static String DATAPATH = Start.RUNDIR+"/RoutePlan.db";
	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way in.
	 */
	private static RoutePlanDataHandle instance = new RoutePlanDataHandle();
	private static final String TABLE_NAME = "RoutePlanList";
	private static final String ID = "id";
	private static final String TEXT = "name";
	private static final String COUNTRYID = "countryid";
	private static final String TIME = "time";
	/**
	 * Destinations after the start, in travel order. The start itself is held apart in mStart, and
	 * changeUp treats it as the slot before index 0.
	 */
	private ArrayList<HistoryData> mDests = new ArrayList<HistoryData>();
	private HistoryData mStart = null;
	private ArrayList<RoutePlanIndex> mListRoutePlan = new ArrayList<RoutePlanIndex>();
	private SQLiteDatabase mSQL;
	/**
	 * One-shot flag: when set, the next addDest replaces the start instead of appending, and the
	 * flag is cleared.
	 */
	private boolean changeStart_ = false;
	public RoutePlanIndex detailOne = new RoutePlanIndex();
	/**
	 * Buffer shared by both loadRoutePlan overloads. Each call clears and refills it, so a list
	 * returned earlier changes on the next call.
	 */
	private ArrayList<HistoryData> mRoutePlan = new ArrayList<HistoryData>();
	
	private RoutePlanDataHandle()
	{
		
	}
	
	public ArrayList<HistoryData> getDests() 
	{
		return mDests;
	}
	
	/**
	 * Rebuilds mDests from Start's mNavDest, copying each position and name and tagging every
	 * entry with the currently selected country. A null or empty array leaves mDests empty.
	 */
	public void setDestsfromNavDest()
	{
		mDests.clear();
		if(Start.getInstance().mNavDest == null || Start.getInstance().mNavDest.length < 1)
		{
			return;
		}
		
		HistoryData data;
		for(int i = 0; i < Start.getInstance().mNavDest.length; i++)
		{
			data = new HistoryData();
			data.lat = Start.getInstance().mNavDest[i].pos.lat;
			data.lon = Start.getInstance().mNavDest[i].pos.lon;
			data.name = Start.getInstance().mNavDest[i].name;
			data.countryID = Start.getInstance().mSelectedCountryID;
			mDests.add(data);
		}
	}

	/**
	 * Both branches record dest in history, whether it becomes the start or is appended as the
	 * last destination.
	 */
	public void addDest(HistoryData dest) 
	{ 
		if(changeStart_)
		{
			changeStart_ = false;
			setStart(dest);
		}
		else
		{
			mDests.add(dest);
			HistoryFileHandle.getInstance().add(dest); 
		}
	}
	
	/**
	 * pos counts the start as 0, so destination i is at pos i+1. For pos 1, the first destination
	 * and the start swap places. For pos 3, mDests[2] and mDests[1] swap. The start cannot move
	 * up.
	 */
	public void changeUp(int pos) 
	{
		if(pos == 0 )
		{
			return ;
		}
		
		int index = pos - 1;
		if(index < 0 || index >= mDests.size())
		{
			return ;
		}
		
		HistoryData tmp;
		HistoryData data = mDests.get(index);
		if( index == 0)
		{
			tmp = getStart();
			setStart(data);
			mDests.set(0, tmp);
		}
		else
		{
			tmp = mDests.get(index - 1);
			mDests.set(index - 1, data);
			mDests.set(index, tmp);
		}
	}
	
	/**
	 * Replaces the destination at nChangeIndex and records it in history; returns false and
	 * changes nothing when the index is out of range.
	 */
	public boolean changeDest(HistoryData dest, int nChangeIndex)
	{
		if(nChangeIndex >= 0 && nChangeIndex < mDests.size())
		{
			mDests.set(nChangeIndex, dest); 
			HistoryFileHandle.getInstance().add(dest);
			return true;
		}
		return false;
	}
	
	public void delDest(int pos) 
	{ 
		if(pos >= 0 && pos < mDests.size())
		{
			mDests.remove(pos);
		}
	}
	
	/**
	 * Writes the start name and each destination name to the debug log under tag "THZ".
	 */
	public void logDatas()
	{
		Log.d("THZ", "start:" + mStart.name);
		Log.d("THZ", "dests size: " + mDests.size());
		for(int i = 0; i< mDests.size(); i++)
		{
			Log.d("THZ", "dest[" + i + "] :" + mDests.get(i).name);
		}
	}
	
	/**
	 * Unlike changeUp, pos here indexes mDests directly and the start is not involved; pos 2 moves
	 * to 1.
	 */
	public void moveUp(int pos)
	{
		if(pos > 0)
		{
			HistoryData data = mDests.get(pos);
			mDests.remove(pos);
			mDests.add(pos - 1, data);
		}
	}
	
	/**
	 * The last destination cannot move down; in a list of 3, pos 0 moves to 1.
	 */
	public void moveDown(int pos) 
	{
		if(pos >= 0 && pos < mDests.size() -1)
		{
			HistoryData data = mDests.get(pos);
			mDests.remove(pos);
			mDests.add(pos + 1, data);
		}
	}
	
	public void clearDests() 
	{
		mDests.clear();
	}
	
	/**
	 * clearStart passes null through here, after which getStart builds its default start.
	 */
	public void setStart(HistoryData start)
	{
		mStart = start;
		HistoryFileHandle.getInstance().add(start);
	}
	
	/**
	 * When no start is set, or its longitude is exactly 0, builds a default at the preview
	 * position from the system settings, with a fixed label and the current country. The default
	 * is stored in mStart, so later calls return that same object until it is replaced.
	 */
	public HistoryData getStart() 
	{
		if(mStart  == null || mStart.lon == 0)
		{
			mStart = new HistoryData();
			double dlon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double dlat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			mStart.lon = dlon;
			mStart.lat = dlat;
			mStart.name = "当前位置";
			mStart.countryID = Start.getInstance().mSelectedCountryID;
		}
		return mStart;
	}
	
	public void clearStart()
	{
		setStart(null);
	}

	public static RoutePlanDataHandle getInstance()
	{
		return instance;
	}
	
	public void setChangeStart(boolean changeStart) 
	{
			changeStart_ = changeStart;
	}


	/**
	 * Returns false only when the file cannot be opened. CREATE TABLE throws when the table
	 * already exists, and only then is the stored index read, so for a new file mListRoutePlan
	 * stays as it was.
	 */
	public boolean load(Context context)
	{
		
		try
		{
			mSQL = SQLiteDatabase.openOrCreateDatabase(DATAPATH, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		// creating the table fails if it already exists; then read the stored index
		try
		{
			String sqlString = 
		            "CREATE TABLE " 
		            + TABLE_NAME + " ("
		            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		            + TEXT + " TEXT,"
		            + COUNTRYID + " TEXT,"
		            + TIME + " INTEGER"
		            + ");";
			mSQL.execSQL(sqlString);
		}
		catch(Exception e)
		{
			readRPIndexDB();
		}
		return true;
	}
	
	
	public void close()
	{
		mSQL.close();
	}
	
	/**
	 * Rows are read newest first, which matches addRoutePlan inserting at position 0. Columns 1 to
	 * 3 are name, countryid and time, in the order the table is created.
	 */
	private void readRPIndexDB()
	{
		 mListRoutePlan.clear();
		 RoutePlanIndex index;
			Cursor cursor = mSQL.query(TABLE_NAME, null, null, null, null, null, "time DESC");
			while(cursor.moveToNext())
			{
				index = new RoutePlanIndex();
				index.setName(cursor.getString(1));
				index.setTimeStamp(cursor.getLong(3));
				index.countryID = cursor.getString(2);
				mListRoutePlan.add(index);
			}
			cursor.close();
	}

	//根据国家id来找到同一国家的路线索引列表；
	public ArrayList<RoutePlanIndex> getRoutePlanIndexList()
	{
		// Returns a new list holding the same index objects, keeping only entries whose country
		// matches the selected one, compared ignoring case. Positions in it match mListRoutePlan
		// only when no other country's routes are stored.
		ArrayList<RoutePlanIndex> routelist = new ArrayList<RoutePlanIndex>();
		RoutePlanIndex data;
		for(int i = 0; i < mListRoutePlan.size(); i++)
		{
			data = mListRoutePlan.get(i);
			if(data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) == 0)
			{
				routelist.add(data);
			}
		}

		return routelist;
	}

	/**
	 * Clears the buffer first, so an out-of-range pos returns null. Otherwise reads table "A" plus
	 * the route's time, with column 1 as lon and 2 as lat. Any exception is swallowed and the rows
	 * read so far are returned.
	 */
	public ArrayList<HistoryData> loadRoutePlan(int pos)
	{
		mRoutePlan.clear();
		if(pos < 0 || pos >= mListRoutePlan.size())
			return null;
		
		RoutePlanIndex index = mListRoutePlan.get(pos);
		
		String sqlName = "A" + index.getTimeStamp();
		
		try
		{
			Cursor cursor = mSQL.query(sqlName,null, null, null, null, null, null, null);
			HistoryData data;
			while(cursor.moveToNext())
	    	{
				data = new HistoryData();
				LonLat ll = new LonLat();
				ll.SetLonLat(cursor.getDouble(1), cursor.getDouble(2));
				data.setLl(ll);
				data.setName(cursor.getString(3));
				data.setAddress(cursor.getString(4));
				data.setPhoneNum(cursor.getString(5));
				data.setCurrentTimeMillis(cursor.getLong(6));
				data.countryID = cursor.getString(7);
				mRoutePlan.add(data);
	    	}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return mRoutePlan;
	}
	
	
	/**
	 * Same read as the positional overload, but drops points near the previous row.
	 */
	public ArrayList<HistoryData> loadRoutePlan(RoutePlanIndex index)
	{
		mRoutePlan.clear();
		
		String sqlName = "A" + index.getTimeStamp();
		
		try
		{
			Cursor cursor = mSQL.query(sqlName,null, null, null, null, null, null, null);
			HistoryData data;
			int i = 0;
			// Starts above 100 so the first row is always kept.
			int distance = 10000;
			LonLat lastLL = new LonLat();
			while(cursor.moveToNext())
	    	{
				data = new HistoryData();
				LonLat ll = new LonLat();
				ll.SetLonLat(cursor.getDouble(1), cursor.getDouble(2));
				data.setLl(ll);
				data.setName(cursor.getString(3));
				data.setAddress(cursor.getString(4));
				data.setPhoneNum(cursor.getString(5));
				data.setCurrentTimeMillis(cursor.getLong(6));
				data.countryID = cursor.getString(7);
				if(i > 0)
				{
					distance = (int) Start.getInstance().getDistance(lastLL, ll);
				}
				// Updated for every row, dropped ones included. With points at 0, 60 and 130 along
				// a line (in Start.getDistance units), the second is 60 from the first and the
				// third is 70 from the second, so both are dropped.
				lastLL = ll;
				i++;
				// skip points closer than 100 to the previous one
				if(distance > 100)
				{
					mRoutePlan.add(data);
				}
	    	}
			cursor.close();
		}
		catch(Exception e)
		{
		}
		return mRoutePlan;
	}

	/**
	 * Returns false for an empty list. With no name given, the point names are joined with "-", so
	 * A, B, C becomes "A-B-C". A name already in the index gets its row re-timed and its in-memory
	 * entry moved to the front; otherwise a new row is inserted. Either way, a new point table
	 * named by the new time is filled. The method returns false if that fails, after the index has
	 * already changed. Country ids come from the current selection, not from the points.
	 */
	public boolean addRoutePlan(ArrayList<HistoryData> dests, String strRouteName) 
	{
		int size = dests.size();
		if(size<=0)
			return false;
		String name = strRouteName;
		if(name == null || name.length() == 0)
		{
			name = dests.get(0).getName();
			for(int i = 1; i < size; i++)
			{
				name = name + "-";
				name = name + dests.get(i).getName();
			}
		}
		 
		RoutePlanIndex index;
		HistoryData data;
		// This value is both the sort key of the index and the suffix of the point table's name.
		long timeStamp = System.currentTimeMillis();
		
		String selection = "name = ?";
		String[] selectionArgs = new String[] { String.valueOf(name) };
		
		Cursor cursor = mSQL.query(TABLE_NAME,new String[] {"name"}, selection, selectionArgs, null, null, null);
		boolean found = cursor.moveToNext();
		cursor.close();
    	if(found)
    	{
    		ContentValues values = new ContentValues();
        	values.put(TIME, timeStamp);
        	mSQL.update(TABLE_NAME, values, selection, selectionArgs);
        	
        	String TableName = "A"+timeStamp;
        	try
        	{
        		String sql  = "DROP TABLE" + TableName;
        		mSQL.execSQL(sql);
        	}
        	catch(Exception e)
        	{
        		
        	}
        	
        	// Finds the in-memory entry with exactly the same name, compared case-sensitively, and
        	// replaces it with a fresh entry at the front.
        	int pos = 0;
        	for(int i = 0; i < mListRoutePlan.size(); i++)
        	{
        		index = mListRoutePlan.get(i);
        		if(index.getName().compareTo(name) == 0)
        		{
        			pos = i;
        			break;
        		}
        	}
        	mListRoutePlan.remove(pos);
        	index = new RoutePlanIndex();
        	index.setName(name);
        	index.setTimeStamp(timeStamp);
        	index.countryID = Start.getInstance().mSelectedCountryID;
        	mListRoutePlan.add(0,index);

    	}
    	else
    	{
    		ContentValues values = new ContentValues();
	    	values.put(TEXT, name);
	    	values.put(TIME, timeStamp);
	    	values.put(COUNTRYID, Start.getInstance().mSelectedCountryID);
	    	mSQL.insert(TABLE_NAME, null, values);
	    	
	    	index = new RoutePlanIndex();
	    	index.setName(name);
	    	index.setTimeStamp(timeStamp);
	    	index.countryID = Start.getInstance().mSelectedCountryID;
	    	mListRoutePlan.add(0, index);
    	}
    	
    	String sqlName = "A" + timeStamp;
		
		String sql = "CREATE TABLE " 
	            + sqlName + " ("
	            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	            + "lon" + " REAL,"
	            + "lat" + " REAL,"
	            + "name" + " TEXT,"
	            + "address" + " TEXT,"
	            + "phoneNum" + " TEXT,"
	            + "timestamp" + " INTEGER,"
	            + "countryid" + " TEXT"
	            + ");";
		
		try
		{
			mSQL.execSQL(sql);
			for(int i = 0; i < size; i++)
			{
				data = dests.get(i);
				ContentValues cv = new ContentValues();
				cv.put("lon", data.getLl().GetLon());
				cv.put("lat", data.getLl().GetLat());
				cv.put("name", data.getName());
				cv.put("address", data.getAddress());
				cv.put("phoneNum", data.getPhoneNum());
				cv.put("timestamp", data.currentTimeMillis());
				cv.put("countryid", Start.getInstance().mSelectedCountryID);
				mSQL.insert(sqlName, null, cv);
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * Deletes the index row matching the route's time and drops its point table. SQL failures are
	 * only printed, and the in-memory entry is removed regardless; an out-of-range pos throws from
	 * get.
	 */
	public void deleteRoutePlan(int pos)
	{
		RoutePlanIndex index = mListRoutePlan.get(pos);
		String sqlName;
		try 
		{
			sqlName = "A" + index.getTimeStamp();
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + TIME + " = " + index.getTimeStamp();
			mSQL.execSQL(sql);
			
			sql  = "DROP TABLE " + sqlName;
			mSQL.execSQL(sql);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		mListRoutePlan.remove(pos);
	}

	/**
	 * List removal uses equals, which RoutePlanIndex does not override, so index must be the same
	 * object held in mListRoutePlan, as those from getRoutePlanIndexList are.
	 */
	public void deleteRoutePlan(RoutePlanIndex index)
	{
		String sqlName;
		try
		{
			sqlName = "A" + index.getTimeStamp();
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + TIME + " = " + index.getTimeStamp();
			mSQL.execSQL(sql);
			
			sql  = "DROP TABLE " + sqlName;
			mSQL.execSQL(sql);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		mListRoutePlan.remove(index);
	}
	
	public void removeAllRoutePlan()
	{
		if(mListRoutePlan == null)
		{
			readRPIndexDB();
		}
		if(mListRoutePlan != null)
		{
			// Always deleting position 0 avoids skipping entries as the list shifts after each
			// removal.
			while(!mListRoutePlan.isEmpty())
			{
				deleteRoutePlan(0);
			}
		}
	}
	
	/**
	 * Returns null for an out-of-range position.
	 */
	public String getRoutePlanName(int pos)
	{
		if(pos < 0 || pos >= mListRoutePlan.size())
			return null;
			
		RoutePlanIndex index = mListRoutePlan.get(pos);
		return index.getName();
	}
	
	/**
	 * Same name is a no-op. Otherwise the entry is renamed in place, keeping its position, and
	 * tagged with the current country in memory only, since the update writes just the name to the
	 * row matching its time.
	 */
	public void editRoutePlanName(int pos, String newName)
	{
		RoutePlanIndex index = mListRoutePlan.get(pos);
		if(index.getName().equals(newName))
			return ;
		
		mListRoutePlan.remove(pos);
		index.setName(newName);
		index.countryID = Start.getInstance().mSelectedCountryID;
		mListRoutePlan.add(pos, index);
		
		try
		{
			ContentValues values = new ContentValues();
			values.put(TEXT, newName);
			String selection = TIME + " = \"" + index.getTimeStamp() + "\"";
			mSQL.update(TABLE_NAME, values, selection, null);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void editRoutePlanName(RoutePlanIndex index, String newName)
	{
		if(index.getName().equals(newName))
			return ;
		
		// Found by identity; when the object is not in the list, neither memory nor the database
		// changes.
		int pos = mListRoutePlan.indexOf(index);
		if(pos<0 || pos>=mListRoutePlan.size())
			return;
		
		mListRoutePlan.remove(pos);
		index.setName(newName);
		index.countryID = Start.getInstance().mSelectedCountryID;
		mListRoutePlan.add(pos, index);
		
		try
		{
			ContentValues values = new ContentValues();
			values.put(TEXT, newName);
			String selection = TIME + " = \"" + index.getTimeStamp() + "\"";
			mSQL.update(TABLE_NAME, values, selection, null);
		}
		catch(Exception e)
		{
			
		}
	}
	

}
