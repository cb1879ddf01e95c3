/*
 * Looks up metro stations in a per-city SQLite file through one shared instance. ChangeCity must
 * run first: it builds the file path from the city name and opens the database, and query and
 * getExitname read from whatever connection is then open. query takes a point in the map's x/y
 * space, fetches the stations in a square around it, keeps the nearest ones and fills each with
 * its exits and timetable rows. getExitname finds a station by its Chinese name and picks the exit
 * closest to a destination, using the distance that Start computes. SQL failures are printed and
 * give empty results rather than exceptions.
 */
package com.dordero.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordero.naviframe.Start;

import java.io.File;
import java.util.ArrayList;

public class MetroDB {
	/**
	 * Side length of the search square in query, so each bound lies OFFSET / 2 = 25 units from the
	 * point.
	 */
	int OFFSET = 50;
	/**
	 * Path of the open file, compared in ChangeCity so the same city is not reopened.
	 */
	private String mDbPath;
	private SQLiteDatabase mDb;
	/**
	 * Created eagerly and returned by get; the private constructor keeps it the only instance.
	 */
	private static MetroDB instance = new MetroDB();
	String cityName;

	private MetroDB() {
	}

	public static MetroDB get() {
		return instance;
	}

	/**
	 * Null or empty names are ignored. The name is lowercased, so mixed-case spellings map to the
	 * same file. The file is reopened only when the path changed or nothing is open. If the file
	 * does not exist, mDbPath still takes the new path while mDb keeps whatever was open before.
	 */
	public void ChangeCity(String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		cityName = name.toLowerCase();
		String path = Start.RUNDIR + "/tourbook/" + cityName + ".mtr";
		if (mDbPath == null || mDbPath.compareTo(path) != 0 || mDb == null) {
			mDbPath = path;
			File file = new File(mDbPath);
			if (file != null && file.exists()) {
				init();
			}
		}
	}

	/**
	 * Closes any previous connection first so only one is held. If opening fails, mDb stays null,
	 * and later queries fall into their catch blocks and return empty results.
	 */
	private void init() {
		unInit();
		try {
			mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting mDb to null makes the next ChangeCity reopen the file, even for the same city.
	 */
	public void unInit() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
			SQLiteDatabase.releaseMemory();
			mDb = null;
		}
	}

	/**
	 * Returns the squared Euclidean distance, which is enough for comparison without a square
	 * root. Inside query's square each offset is at most 25, so the sum is at most 25*25*2 = 1250.
	 * A negative sum can only come from int overflow; it is replaced by a large constant so that
	 * station loses to any closer one.
	 */
	private int calcDistance(Station sta, int x, int y) {
		int offx = sta.x - x;
		int offy = sta.y - y;
		int dis = offx * offx + offy * offy;
		if (dis < 0) {
			dis = 0x7ffffff;
		}
		return dis;
	}

	/**
	 * Builds an inclusive square: for x=100 and y=200 it matches stations with x from 75 to 125
	 * and y from 175 to 225. Returns only the nearest station rows, several of them when they tie,
	 * each with its exits and timetable attached. Returns an empty list when no station falls in
	 * the square or the query fails.
	 */
	public ArrayList<Station> query(int x, int y) {
		ArrayList<Station> stas = new ArrayList<Station>();
		int minX = x - OFFSET / 2;
		int maxX = x + OFFSET / 2;
		int minY = y - OFFSET / 2;
		int maxY = y + OFFSET / 2;
		String condition = String.format(
				"x >= %d and x <= %d and y >= %d and y <= %d", minX, maxX, minY,
				maxY);
		String sql = "select * from station where " + condition;
		try {
			Cursor cursor = mDb.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Station sta = new Station();
				sta.lineName = cursor.getString(cursor.getColumnIndex("lineName"));
				sta.CName = cursor.getString(cursor.getColumnIndex("CName"));
				sta.EName = cursor.getString(cursor.getColumnIndex("EName"));
				sta.SID = cursor.getInt(cursor.getColumnIndex("SID"));
				sta.ToLine = cursor.getString(cursor.getColumnIndex("ToLine"));
				sta.lon = cursor.getFloat(cursor.getColumnIndex("lon"));
				sta.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
				sta.x = cursor.getInt(cursor.getColumnIndex("x"));
				sta.y = cursor.getInt(cursor.getColumnIndex("y"));

				stas.add(sta);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first row always enters hitsStas. A strictly closer row replaces the hits so far, and a
		// row that ties the running minimum is appended.
		ArrayList<Station> hitsStas = new ArrayList<Station>();
		if (stas.size() >= 1) {
			Station sta = stas.get(0);
			hitsStas.add(sta);
			int minDistance = calcDistance(sta, x, y);
			int i;
			for (i = 1; i < stas.size(); i++) {
				int temp = calcDistance(stas.get(i), x, y);
				if (minDistance > temp) {
					minDistance = temp;
					hitsStas.clear();
					hitsStas.add(stas.get(i));
				} else if (minDistance == temp) {
					hitsStas.add(stas.get(i));
				}
			}
			// For each nearest station, exits are loaded by SID, with the exit name taken from
			// column CName and poi from EName. Then the timetable rows matching both SID and
			// lineName are loaded.
			for (i = 0; i < hitsStas.size(); i++) {
				Station sta1 = hitsStas.get(i);
				sql = "select * from exit where SID = " + sta1.SID;
				try {
					Cursor cursor = mDb.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						Exit exit = new Exit();
						exit.SID = sta1.SID;
						exit.name = cursor.getString(cursor
								.getColumnIndex("CName"));
						exit.poi = cursor
								.getString(cursor.getColumnIndex("EName"));
						exit.lon = cursor.getFloat(cursor.getColumnIndex("lon"));
						exit.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
						sta1.exits.add(exit);
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// lineName is placed between single quotes in the SQL text.
				condition = String.format("SID = %d and lineName = '%s'",
						sta1.SID, sta1.lineName);
				sql = "select * from timetable where " + condition;
				try {
					Cursor cursor = mDb.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						TimeTable timeTable = new TimeTable();
						timeTable.SID = sta1.SID;
						timeTable.toDir = cursor.getString(cursor
								.getColumnIndex("toDir"));
						timeTable.StartTime = cursor.getString(cursor
								.getColumnIndex("StartTime"));
						timeTable.EndTime = cursor.getString(cursor
								.getColumnIndex("EndTime"));
						sta1.timeTables.add(timeTable);
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return hitsStas;
	}

	/**
	 * Returns "" when either argument is null or the name is shorter than two characters. Start's
	 * setMetroDB is called with its default city name before the lookups run.
	 */
	public String getExitname(String name, LonLat destLL) {

		if ((name == null) || (destLL == null))
			return "";
		if (name.length()<2)
			return "";
		Start.getInstance().setMetroDB(Start.getInstance().mDefaultCityName);
		String sql = "";
		int SID = -1;
		sql = "select * from station where CName = ?";
		try {
			Cursor cursor = mDb.rawQuery(sql, new String[] { name });
			// When several stations share the name, only the first matching row is used.
			if (cursor.moveToNext()) {
				SID = cursor.getInt(cursor.getColumnIndex("SID"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (SID < 0) {
			// retry without the trailing "station" character
			String tempname = name;
			sql = "select * from station where CName = ?";
			try {
				// replace removes every occurrence of the character, not only a trailing one.
				Cursor cursor = mDb.rawQuery(sql,
						new String[] { tempname.replace("站", "") });
				if (cursor.moveToNext()) {
					SID = cursor.getInt(cursor.getColumnIndex("SID"));
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An exit at or beyond this distance is never selected.
		int minDistance = 9999999;
		Exit exitSelected = null;
		// If neither lookup found the station, SID is still -1 and this query runs with that
		// value.
		String sql2 = "select * from exit where SID = " + SID;
		int num = 0;
		try {
			Cursor cursor = mDb.rawQuery(sql2, null);
			while (cursor.moveToNext()) {
				Exit exit = new Exit();
				exit.SID = cursor.getInt(cursor.getColumnIndex("SID"));
				// Here the exit name and poi come from columns name and poi.
				exit.name = cursor.getString(cursor.getColumnIndex("name"));
				exit.poi = cursor.getString(cursor.getColumnIndex("poi"));
				exit.lon = cursor.getFloat(cursor.getColumnIndex("lon"));
				exit.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
				num++;
				
				LonLat pos = new LonLat(exit.lon, exit.lat);
				int dis = (int)Start.getInstance().getDistance(pos, destLL);
				// The strict less-than keeps the first exit when distances tie.
				if (dis<minDistance){
					exitSelected = exit;
					minDistance = dis;
				}
				
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A name is returned only when the station has two or more exits; a single exit gives "",
		// the same as no match.
		if (exitSelected != null && num>1){
			return exitSelected.name;
		}else{
			return "";
		}

	}
	public class TimeTable {
		public int SID;
		public String toDir;
		public String StartTime;
		public String EndTime;
	}

	public class Exit {
		public int SID;
		public String name;
		public String poi;
		public float lon;
		public float lat;
	}

	public class Station {
		public String lineName;
		public String CName;
		public String EName;
		public String ToLine;
		public int SID;
		public float lon;
		public float lat;
		public int x;
		public int y;
		public ArrayList<Exit> exits = new ArrayList<Exit>();
		public ArrayList<TimeTable> timeTables = new ArrayList<TimeTable>();
	}
}
