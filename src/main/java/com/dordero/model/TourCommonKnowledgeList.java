/*
 * Reads categorized entries from an SQLite file under the run directory through one shared
 * instance. init opens the file only when it already exists. getAllType opens, queries and closes
 * the database by itself, while searchDatas uses whatever handle init left open. Results come back
 * as lists of type strings or TourCommonKnowledgeData rows.
 */
package com.dordero.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordero.naviframe.Start;

import java.io.File;
import java.util.ArrayList;

public class TourCommonKnowledgeList {

	private static TourCommonKnowledgeList instance = new TourCommonKnowledgeList();   
	private SQLiteDatabase mDb;
	private String mDbPath;
	
	private TourCommonKnowledgeList() {
		mDb = null;
		// The path is resolved once, at construction, so a later change to Start.RUNDIR is not
		// picked up.
		mDbPath = "/tourbook/tourcommonknowledge.bin";
		mDbPath = Start.RUNDIR + mDbPath;
	}
	
	public static TourCommonKnowledgeList getInstance()
	{
		return instance;
	}	
	
	public void init()
	{
		// Closes any earlier handle first so that repeated calls do not leave several databases
		// open.
		unInit();
		File file = new File(mDbPath);
        // A missing file is not opened, so no empty database gets created; mDb then keeps its
        // earlier value.
        if(null != file && file.exists())
        {
        	try
        	{
        		mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath, null);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
	}
	
	public void unInit()
    {
        if(mDb != null && mDb.isOpen())
        {
        	mDb.close();
        	SQLiteDatabase.releaseMemory();
        }
    }
	
	public ArrayList<String> getAllType()
	{
		init();
		ArrayList<String> list = new ArrayList<String>();
    	if(mDb != null)
    	{
	    	try
	        {
	    		// Grouping by bigtyp yields each type only once.
	    		String sql = "select bigtyp from main.hkg group by bigtyp";
	    		Cursor cursor = mDb.rawQuery( sql, null); 
	    		
	    		while(cursor.moveToNext()) 
    			{
	    			String strType = cursor.getString(cursor.getColumnIndex("bigtyp"));
	    			list.add(strType);
    			}
    			
	    		cursor.close();
	        }
	    	catch (Exception e) 
	        {
	        	
	        } 
	    	// Closes the handle again, so a later searchDatas call needs a fresh init().
	    	unInit();
    	}
		return list;
	}
	
	public boolean searchDatas(ArrayList<TourCommonKnowledgeData> listReturn,String strKey,String strType)
	{
		listReturn.clear();
		TourCommonKnowledgeData data = null;
		// Precondition: init() must have opened the handle. After getAllType or unInit the handle
		// is closed, the query throws into the catch, and the list stays empty.
		if(mDb != null)
		{
			// The table name is taken from strKey as given, while strType is bound as a query
			// parameter.
			String sql = "select * from "+strKey+" where bigtyp=?";
			Cursor cursor = null;
			try
			{
				cursor = mDb.rawQuery( sql, new String[] { strType });
				Log.d("THZ", "tourcommenknowledge db query result size="+cursor.getCount());
				while(cursor.moveToNext()) 
				{
					data = new TourCommonKnowledgeData();
					data.strBigType = cursor.getString(cursor.getColumnIndex("bigtyp"));
					data.strSmallType = cursor.getString(cursor.getColumnIndex("smalltyp"));
					data.strDetail = cursor.getString(cursor.getColumnIndex("detail"));
					listReturn.add(data);
				}
			}
			catch(Exception e)
			{
				Log.d("THZ", "load database err");
			}
			finally
			{
				if(cursor != null)
				{
					cursor.close();
				}
			}				
		}
		
		return false;
	}
}
