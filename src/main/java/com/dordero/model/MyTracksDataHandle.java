/*
 * Records GPS tracks and stores them in a SQLite file under Start.RUNDIR through one shared
 * instance. While recording is on, addPos appends fixes to a buffer, and switching recording off
 * saves that buffer as a track. Each track has a row in TracksList holding its name and a
 * millisecond timestamp, plus its own table named "A" followed by that timestamp, which holds
 * lon/lat rows. mListTracks mirrors TracksList in memory, newest first, and position arguments
 * index into it. load must succeed before any database method is used.
 */
package com.dordero.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordero.naviframe.Start;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyTracksDataHandle {

	private static final String ID = "id";
	private static final String TEXT = "name";
	private static final String TIME = "time";
	private static final String TABLE_NAME = "TracksList";
	/**
	 * A single file shared by the index table and every per-track table.
	 */
	private static String DATAPATH = Start.RUNDIR + "/mytracks.db";

	/**
	 * Null until load opens it.
	 */
	private SQLiteDatabase mSQL;
	private static MyTracksDataHandle instance = new MyTracksDataHandle();
	private boolean mIsOpenRecord;
	private ArrayList<LonLat> mLonLats;
	/**
	 * In-memory copy of the index rows, newest first; the positions passed to loadTrack,
	 * deleteTrack and editTrackName refer to this list.
	 */
	private ArrayList<DatasIndex> mListTracks;
	/**
	 * Reused by loadTrack, so a list returned earlier is cleared and refilled by the next call.
	 */
	private ArrayList<LonLat> mVecTrackPoints;
	public String mStrCurTrackName;
	
	private MyTracksDataHandle() {
		mIsOpenRecord = false;
		mListTracks = new ArrayList<DatasIndex>();
		mVecTrackPoints = new ArrayList<LonLat>();
		mLonLats = new ArrayList<LonLat>();
	}
	public boolean getIsOpenRecord(){
		return mIsOpenRecord;
	}
	/**
	 * On false->true it starts a track named by month.day-hour:minute; addPos then collects the fixes.
	 * On true->false it saves any collected points and clears the buffer.
	 */
	public void setOpenRecord(boolean bOpen) {
		//false->true
		if (mIsOpenRecord == false && bOpen == true){
			// Two recordings started in the same minute get the same name, and addMyTrack then
			// treats the second as an update of the first entry.
			SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd-HH:mm"); 
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间 
			mStrCurTrackName = formatter.format(curDate); 
			mIsOpenRecord = true;
		}
		else if (mIsOpenRecord == true && bOpen == false){
			if (mLonLats.size() > 0){
				addMyTrack(mLonLats,mStrCurTrackName);
				mLonLats.clear();
			}
			mIsOpenRecord = false;
		}
	}
	public ArrayList<LonLat> getLonLats() {
		return mLonLats;
	}
	/**
	 * Fixes that arrive while recording is off are dropped.
	 */
	public void addPos(LonLat pos)
	{
		if (mIsOpenRecord){
			mLonLats.add(pos);
		}
	}
	public void addPos(double dlon, double dlat)
	{
		if (mIsOpenRecord){
			LonLat ll = new LonLat(dlon, dlat);
			mLonLats.add(ll);
		}
	}
	/**
	 * A position out of range is ignored.
	 */
	public void delDest(int pos) {
		int count = mLonLats.size();
		if (pos < 0 || pos >= count) {
			return;
		}
		mLonLats.remove(pos);
	}
	public void clearDests() {
		mLonLats.clear();
	}
	public static MyTracksDataHandle getInstance() {
		return instance;
	}

	/**
	 * The CREATE fails when the table already exists, and only then is the saved index read into
	 * memory; a new file starts with an empty list. Returns false only when the file cannot be
	 * opened.
	 */
	public boolean load(Context context) {
		try {
			mSQL = SQLiteDatabase.openOrCreateDatabase(DATAPATH, null);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		/* Create a Table in the Database. */
		try {
			String sql = "CREATE TABLE " + TABLE_NAME + " (" + 
					ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
					TEXT + " TEXT," + 
					TIME + " INTEGER" + ");";
			mSQL.execSQL(sql);
		} catch (Exception e) {
			readMyTracksDB();
		}
		return true;
	}

	public void close() {
		if(mSQL != null) {
			mSQL.close();
		}
	}

	/**
	 * Columns 1 and 2 are name and time, following the column order in load's CREATE.
	 */
	private void readMyTracksDB() {
		mListTracks.clear();
		Cursor cursor = mSQL.query(TABLE_NAME,
				null, null, null,
				null, null, TIME + " DESC");

		while(cursor.moveToNext()) {
			DatasIndex index = new DatasIndex();
			index.setName(cursor.getString(1));
			index.setTimeStamp(cursor.getLong(2));
			mListTracks.add(index);
		}
		cursor.close();
	}

	public ArrayList<DatasIndex> getMyTracksList() {
		return mListTracks;
	}

	/**
	 * Returns null for a position outside the list, and an empty list if the track table cannot be
	 * read.
	 */
	public ArrayList<LonLat> loadTrack(int pos) {
		mVecTrackPoints.clear();

		if(pos >= 0 && pos < mListTracks.size()) {
			DatasIndex index = mListTracks.get(pos);
			// For example, a timestamp of 1234 gives the table A1234.
			String sqlName = "A" + index.getTimeStamp();

			try {
				Cursor cursor = mSQL.query(sqlName,
						null, null, null,
						null, null, null);

				while(cursor.moveToNext()) {
					LonLat data = new LonLat();
					data.SetLonLat(cursor.getDouble(1), cursor.getDouble(2));
					mVecTrackPoints.add(data);
				}
				cursor.close();
			} catch (Exception e) {
			}
			return mVecTrackPoints;
		} else {
			return null;
		}
	}

	/**
	 * Returns false for an empty point list. The current time becomes both the index timestamp and
	 * the suffix of the point table's name.
	 */
	public boolean addMyTrack(ArrayList<LonLat> dests, String strTrackName) {
		int size = dests.size();
		if (size <= 0) {
			return false;
		}
		String name = strTrackName;
		Long timeStamp = System.currentTimeMillis();
		String condition = TEXT + " = ?";
		String[] conditionArgs = new String[] { name };

		Cursor cursor = mSQL.query(TABLE_NAME,
				new String[] { TEXT }, condition,
				conditionArgs, null, null, null);
		boolean found = cursor.moveToNext();
		cursor.close();

		// An existing name gets the new timestamp and its entry moves to the front of mListTracks.
		if(found) {
			ContentValues args = new ContentValues();
			args.put(TIME, timeStamp);
			mSQL.update(TABLE_NAME, args, condition, conditionArgs);
			String tableName = "A" + timeStamp;
			
			try {
				mSQL.execSQL("DROP TABLE" + tableName);
			} catch (Exception e) {
			}

			int i = 0;
			int pos = 0;
			int listsize = mListTracks.size();
			for (i = 0; i < listsize; i++) {
				DatasIndex index = mListTracks.get(i);
				if (index.getName().compareTo(name) == 0) {
					pos = i;
					break;
				}
			}
			mListTracks.remove(pos);
			DatasIndex index = new DatasIndex();
			index.setName(name);
			index.setTimeStamp(timeStamp);
			mListTracks.add(0, index);
		}

		else {
			// A new name gets a new index row, placed at the front to keep the newest-first order.
			ContentValues args = new ContentValues();
			args.put(TEXT, name);
			args.put(TIME, timeStamp);
			mSQL.insert(TABLE_NAME, null, args);
			DatasIndex index = new DatasIndex();
			index.setName(name);
			index.setTimeStamp(timeStamp);
			mListTracks.add(0, index);
		}

		String sqlName = "A" + timeStamp;
		String sql = "CREATE TABLE " + sqlName + " (" + 
				ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				"lon" + " REAL," + 
				"lat" + " REAL" +
				");";
		// The index row is already written, so if creating or filling this table fails, the method
		// returns false with the index entry still in place.
		try {
			mSQL.execSQL(sql);
			int i = 0;
			for (i=0;i<size;i++){
				LonLat data = dests.get(i);
				ContentValues cv = new ContentValues();
				cv.put("lon", data.GetLon());
				cv.put("lat", data.GetLat());
				mSQL.insert(sqlName, null, cv);
			}
			
			return true;
		} catch (Exception e) {
		}
		return false;

	}
	/**
	 * Removes the index row matched by timestamp and drops the point table. The in-memory entry is
	 * removed even if the SQL fails. A position out of range throws from get.
	 */
	public void deleteTrack(int pos) {
		DatasIndex index = mListTracks.get(pos);

		try {
			String sqlName = "A" + index.getTimeStamp();
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + TIME + " = " + index.getTimeStamp();
			mSQL.execSQL(sql);
			mSQL.execSQL("DROP TABLE " + sqlName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mListTracks.remove(pos);
	}

	/**
	 * Deletes from the front until the list is empty, each step going through deleteTrack.
	 */
	public void removeAllTrack() {
		if (mListTracks == null) {
			readMyTracksDB();
		}

		if(mListTracks != null) {
			while(!mListTracks.isEmpty()) {
				deleteTrack(0);
			}
		}
	}

	public String getTrackName(int pos) {
		if(pos >= 0 && pos < mListTracks.size()) {
			DatasIndex index = mListTracks.get(pos);

			return index.getName();
		} else {
			return null;
		}
	}

	/**
	 * Renames the entry in memory at the same position and updates the row whose time equals the
	 * entry's timestamp; an unchanged name does nothing. Database errors are ignored, which leaves
	 * the memory and the file holding different names.
	 */
	public void editTrackName(int pos,String newName) {
		DatasIndex index = mListTracks.get(pos);

		if(!index.getName().equals(newName)) {
			mListTracks.remove(pos);
			index.setName(newName);
			mListTracks.add(pos, index);

			try {
				ContentValues args = new ContentValues();
				args.put(TEXT, newName);

				String condition = "time = \"" + index.getTimeStamp() + "\"";
				mSQL.update(TABLE_NAME, args, condition, null);
			} catch(Exception e) {
			}
		}
	}
}
