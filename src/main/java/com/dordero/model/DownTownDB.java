/*
 * Reads town-area records from a SQLite file under Start.RUNDIR through one shared instance. init
 * must run before the queries: it closes any open handle, fixes the path on first use, and opens
 * the file; unInit closes it. cityDowntown lists one city's areas after a synthetic whole-city
 * entry, sorted by rate descending. nearDowntown lists all areas sorted by distance from a point.
 * Query failures are logged, and the areas collected so far are returned.
 */
package com.dordero.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordero.naviframe.Start;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownTownDB
{
	private SQLiteDatabase mDb;
	private String		   mDbPath;
	private static DownTownDB instance = new DownTownDB();
	
	/**
	 * One row of the bd table. distance is filled only by nearDowntown and stays 0 in
	 * cityDowntown.
	 */
	public static class DownTown
	{
		public String city;
		public String downtown;
		public float lon;
		public float lat;
		public int range;
		public int rate;
		public double distance;
	}
		
	public static DownTownDB get()
	{
		return instance;
	}
	
	private DownTownDB()
	{
		
	}
	
	public void init()
	{
		unInit();
		// The path is set once and kept across repeated init calls.
		if(mDbPath == null)
		{
			mDbPath = Start.RUNDIR + "/tourbook/" + "twn.dtd";
		}
		try
		{
			mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void unInit()
	{
		if(mDb != null && mDb.isOpen())
		{
			mDb.close();
			SQLiteDatabase.releaseMemory();
			mDb = null;
		}
	}	
	
	public ArrayList<DownTown> cityDowntown(String city, float lon, float lat)
	{
		ArrayList<DownTown> dts = new ArrayList<DownTown>();
		// The whole-city entry uses the given point, a range of 20*1000 and a rate of 999999, so
		// after the descending sort it comes first unless a row rates higher. Its city field stays
		// null.
		DownTown dt0 = new DownTown();
		dt0.downtown = city + "(全部)";
		dt0.lon = lon;
		dt0.lat = lat;
		dt0.range = 20*1000;
		dt0.distance = 0;
		dt0.rate = 999999;
		dts.add(dt0);
		String sql = "select * from bd where city = ?";
		try
		{
			// With mDb null the query throws and only the city entry is returned.
			Cursor cursor = mDb.rawQuery(sql, new String[] { city });
			
            while (cursor.moveToNext()) {
            	DownTown dt = new DownTown();
            	dt.city = city;
            	dt.downtown = cursor.getString(cursor.getColumnIndex("bd"));
            	dt.lon = cursor.getFloat(cursor.getColumnIndex("lon"));
            	dt.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
            	dt.range = cursor.getInt(cursor.getColumnIndex("range"));
            	dt.rate = cursor.getInt(cursor.getColumnIndex("rate"));
            	dts.add(dt);
            }
            cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Collections.sort(dts, rateComparator);
		return dts;
	}
	
	public ArrayList<DownTown> nearDowntown(float lon, float lat)
	{
		ArrayList<DownTown> dts = new ArrayList<DownTown>();
		LonLat center = new LonLat(lon, lat);
		try
		{
			String sql = "select * from bd";
			Cursor cursor = mDb.rawQuery(sql, null);
			
            while (cursor.moveToNext()) {
            	DownTown dt = new DownTown();
            	dt.city = cursor.getString(cursor.getColumnIndex("city"));
            	dt.downtown = cursor.getString(cursor.getColumnIndex("bd"));
            	dt.lon = cursor.getFloat(cursor.getColumnIndex("lon"));
            	dt.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
            	dt.range = cursor.getInt(cursor.getColumnIndex("range"));
            	dt.rate = cursor.getInt(cursor.getColumnIndex("rate"));
            	// The distance from the given center, computed per row with Start's getDistance,
            	// becomes the sort key.
            	dt.distance = Start.getInstance().getDistance(center, new LonLat(dt.lon, dt.lat));
            	dts.add(dt);
            }
            cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		Collections.sort(dts, distanceComparator);
		return dts;
	}

	
	/**
	 * Orders by rate descending: flipping the sign of the difference puts a rate of 5 before a
	 * rate of 3.
	 */
	Comparator<DownTown> rateComparator = new Comparator<DownTown>()
	{
		@Override
		public int compare(DownTown o1, DownTown o2)
		{
			return -(o1.rate - o2.rate);
		}
		
	};
	
	Comparator<DownTown> distanceComparator = new Comparator<DownTown>()
	{
		@Override
		public int compare(DownTown o1, DownTown o2)
		{
			// Ascending by distance.
			return Double.compare(o1.distance, o2.distance);
		}
		
	};
	
}
