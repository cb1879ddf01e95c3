/*
 * Wraps one SQLite place database, either the full file under Start.RUNDIR or a small copy
 * unpacked from the assets, and turns its rows into IPeenData records. init or initDemo must be
 * called before any query, and both first close the current handle through unInit. The demo flag
 * they set changes how getAllMeishiType and getMeishiByDowntown behave. Each query builds a
 * longitude/latitude box around a point and maps each row through queryNext. It then fills in the
 * distance from the start point via Start.getDistance and sorts the results with one of the shared
 * comparators.
 */
package com.dordero.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordero.naviframe.Start;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class IPeenDB {
	/**
	 * Sort modes accepted by getMeishiByDowntown; any other value leaves the rows in the order the
	 * database returned them.
	 */
	public static final int SORT_BY_DISTANCE = 0;
	public static final int SORT_BY_RATE	 = 1;
	public static final int SORT_BY_PRICEUP	 = 2;
	public static final int SORT_BY_PRICEDOWN= 3;

	private SQLiteDatabase mDb;
	private String mDbPath;
	private static IPeenDB instance = new IPeenDB();
	
	public static String IPEEN_PHOTO_URL_PRE = "http://photo-server.example:3000/ipeenjpg";

	private IPeenDB() {
		
	}

	public static IPeenDB get() {
		return instance;
	}

	/**
	 * If opening fails, the exception is only printed, so later queries fail inside their own try
	 * blocks and return empty lists.
	 */
	public void init() {
		unInit();
		mDbPath = Start.RUNDIR + "/tourbook/" + "ipeen.bin";
		try {
			mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// isDemo must be false before getAllMeishiType runs, or the type list is not loaded.
		isDemo = false;
		getAllMeishiType();
	}

	/**
	 * Set by init and initDemo; in demo mode the type list is not loaded and getMeishiByDowntown
	 * ignores both area and type.
	 */
	boolean isDemo = false;
	public boolean isDemo(){ return isDemo; }
	/**
	 * Opens the small bundled database instead of the full one, copying it out of the assets on
	 * first use into the app's data folder (ApplicationInfo.dataDir, /data/data/<package> on a
	 * device).
	 */
	public void initDemo(Context con){
		unInit();
		//create folder
		File f=new File(con.getApplicationInfo().dataDir);
		// mkdir creates a single level, so the data folder has to exist before its databases
		// subfolder is made.
		if(!f.exists())
		{
			f.mkdir();
		}
		f=new File(con.getApplicationInfo().dataDir+"/databases/");
		if(!f.exists())
		{
			f.mkdir();
		}
		
		//create file
		String src=con.getApplicationInfo().dataDir+"/databases/ipeen-little.bin";
		f=new File(src);
		// Copies from the assets only when no copy exists yet, so later calls reuse the unpacked
		// file.
		if(f==null || !f.exists()){
			 Start.getInstance().retrieveApkFromAssets(con, "ipeen-little.bin", src);
		}
		
		f=new File(src);
		// If the copy failed, mDb stays null but isDemo is still set.
		if(f!=null && f.exists())
		{
			try{
				mDb = SQLiteDatabase.openOrCreateDatabase(src, null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		isDemo = true;
	}


	/**
	 * Closing and nulling the handle lets init and initDemo switch databases; a handle that is
	 * already closed is left as it is.
	 */
	public void unInit() {
		if( mDb!=null && mDb.isOpen()) {
			mDb.close();
			SQLiteDatabase.releaseMemory();
			mDb = null;
		}
	}

	/**
	 * Maps the cursor's current row to a new record by column name; the caller moves the cursor
	 * and sets distance, which has no column.
	 */
	private IPeenData queryNext(Cursor cursor) {
		IPeenData ipd = new IPeenData();
		ipd.url = cursor.getString(cursor.getColumnIndex("url"));
		ipd.name = cursor.getString(cursor.getColumnIndex("name"));
		ipd.branchName = cursor.getString(cursor.getColumnIndex("branchName"));
		ipd.telephone = cursor.getString(cursor.getColumnIndex("telephone"));
		ipd.totalComments = cursor.getInt(cursor.getColumnIndex("totalComments"));
		ipd.avgPrice = cursor.getFloat(cursor.getColumnIndex("avgPrice"));
		ipd.masterClass = cursor.getString(cursor.getColumnIndex("masterClass"));
		ipd.slaveClass = cursor.getString(cursor.getColumnIndex("slaveClass"));
		ipd.photo = cursor.getString(cursor.getColumnIndex("photo"));
		ipd.openTime = cursor.getString(cursor.getColumnIndex("openTime"));
		ipd.closeTime = cursor.getString(cursor.getColumnIndex("closeTime"));
		ipd.totalScore = cursor.getInt(cursor.getColumnIndex("totalScore"));
		ipd.environment = cursor.getInt(cursor.getColumnIndex("environment"));
		ipd.delicious = cursor.getInt(cursor.getColumnIndex("delicious"));
		ipd.service = cursor.getInt(cursor.getColumnIndex("service"));
		ipd.lng = cursor.getFloat(cursor.getColumnIndex("lng"));
		ipd.lat = cursor.getFloat(cursor.getColumnIndex("lat"));
		ipd.address = cursor.getString(cursor.getColumnIndex("address"));
		ipd.briefIntro = cursor.getString(cursor.getColumnIndex("briefIntro"));
		ipd.defaultTraffic = cursor.getString(cursor.getColumnIndex("defaultTraffic"));
		ipd.CREDIT = cursor.getString(cursor.getColumnIndex("CREDIT"));
		ipd.seats = cursor.getString(cursor.getColumnIndex("seats"));
		ipd.recommends = cursor.getString(cursor.getColumnIndex("recommends"));

		return ipd;
	}

	/**
	 * Field names match the column names read in queryNext; distance is filled in by the query
	 * methods.
	 */
	public class IPeenData implements Serializable  {
		private static final long serialVersionUID = 1L;

	    public String url;
		public String name;
		public String branchName;
		public String telephone;
		public int totalComments;
		public float avgPrice;
		public String masterClass;
		public String slaveClass;
		public String photo;
		public String openTime;
		public String closeTime;
		public int totalScore;
		public int environment;
		public int delicious;
		public int service;
		public float lng;
		public float lat;
		public String address;
		public String briefIntro;
		public String defaultTraffic;
		public String CREDIT;
		public String seats;
		public String recommends;
		public double distance;
		/**
		 * A photo value starting with "/" counts as a server path; getPhotoURL applies the same
		 * test.
		 */
		public boolean isNetPhoto(){
			if( photo!=null && photo.startsWith("/")) return true;
			return false;
		}

		/**
		 * Puts IPEEN_PHOTO_URL_PRE in front of such a path; a null value or any other value gives
		 * an empty string.
		 */
		public String getPhotoURL(){
			if( photo!=null && photo.startsWith("/")){
				return IPEEN_PHOTO_URL_PRE+photo;
			}
			return "";
		}
	}

	/**
	 * Cached list of master classes; it is filled once, so later calls return the same list even
	 * after switching databases.
	 */
	ArrayList<String> allTypes = new ArrayList<String>();
	public ArrayList<String> getAllMeishiType() {
		// The first entry is an empty string, which getMeishiByDowntown treats as no type filter.
		// If the query fails, only that entry remains, and because the list is no longer empty the
		// query is not retried.
		if(allTypes.size()<1 && isDemo==false){
			allTypes.add("");
			String sql;
			try {
				sql = "select distinct masterClass from meishi";
				Cursor cursor = mDb.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("masterClass"));
					allTypes.add(type);
				}
				cursor.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allTypes;
	}

	/**
	 * Returns rows inside a square box around the district centre dt, or around start when dt is
	 * null; start must be non-null because distances are measured from it.
	 */
	public ArrayList<IPeenData> getMeishiByDowntown(DownTownDB.DownTown dt,String type,LonLat start,int sortBy) {
		ArrayList<IPeenData> ipds = new ArrayList<IPeenData>();
		if (start == null)
			return ipds;
		double lng = start.GetLon();
		double lat = start.GetLat();
		// Half-width of the box in degrees; the default 0.1 applies when no district is given.
		double radius = 0.1;
		if (dt!=null) {
			lng = dt.lon;
			lat = dt.lat;
			// range is scaled to degrees, e.g. a range of 500 gives 0.005, so the box reaches
			// 0.005 degrees either side of the centre.
			radius = dt.range * 0.00001;
			// For descending price order, the caller's start point is moved to the district
			// centre, so distances are measured from there.
			if(sortBy == SORT_BY_PRICEDOWN){
				start.SetLonLat(lng, lat);
			}
		}
		double minX = lng - radius;
		double maxX = lng + radius;
		double minY = lat - radius;
		double maxY = lat + radius;
		String sql;
		// Locale.US keeps the decimal separator a dot inside the SQL literals.
		String positionReq = String.format(Locale.US, "lng >= %.6f and lng <= %.6f and lat >= %.6f and lat <= %.6f",minX,maxX,minY,maxY);
		String typeReq = "";
		// the type is bound as a query argument
		String[] typeArgs = null;
		if(type!=null && type.length()>0){
			typeReq=" and masterClass = ? ";
			typeArgs = new String[]{type};
		}
			
		// At most 1000 rows are read; sorting happens afterwards in Java.
		sql = "select * from meishi where "+positionReq+typeReq+" limit 1000";
		
		// Demo mode reads the whole small table with no area or type filter and measures distances
		// from a fixed point written into start.
		if(isDemo){
			sql = "select * from meishi";
			typeArgs = null;
			start.SetLonLat(121.516886, 25.046436);
		}
		try {
			Cursor cursor = mDb.rawQuery(sql, typeArgs);
			while (cursor.moveToNext()) {
				IPeenData ipd = queryNext(cursor);
				ipd.distance = Start.getInstance().getDistance(start,new LonLat(ipd.lng,ipd.lat));
				ipds.add(ipd);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(sortBy == SORT_BY_DISTANCE){
			Collections.sort(ipds,distanceComparator);
		}else if(sortBy == SORT_BY_RATE){
			Collections.sort(ipds,rateComparator);
		}else if(sortBy == SORT_BY_PRICEUP){
			Collections.sort(ipds,priceUpComparator);
		}else if(sortBy == SORT_BY_PRICEDOWN){
			Collections.sort(ipds,priceDownComparator);
		}
		return ipds;
	}
	
	/**
	 * Highest totalScore first.
	 */
	Comparator<IPeenData> rateComparator = new Comparator<IPeenData>() {
		@Override
		public int compare(IPeenData o1, IPeenData o2) {
			return -(o1.totalScore-o2.totalScore);
		}
	};
	
	/**
	 * Cheapest first; an average price of 0 is treated as 9999999 so unpriced places sort last,
	 * e.g. 0, 150, 80 orders as 80, 150, 0.
	 */
	Comparator<IPeenData> priceUpComparator = new Comparator<IPeenData>() {
		@Override
		public int compare(IPeenData o1, IPeenData o2) {
			// Casting drops the fraction, so 80.9 and 80.2 compare equal.
			int p1 = (int)o1.avgPrice;
			int p2 = (int)o2.avgPrice;
			if(p1 == 0) p1 = 9999999;
			if(p2 == 0) p2 = 9999999;
			return p1-p2;
		}
	};
	
	/**
	 * Most expensive first, by the price difference cast to int.
	 */
	Comparator<IPeenData> priceDownComparator = new Comparator<IPeenData>() {
		@Override
		public int compare(IPeenData o1, IPeenData o2) {
			return (int)(o2.avgPrice-o1.avgPrice);
		}
	};
	
	/**
	 * Nearest first; the difference is cast to int, so distances less than 1 apart compare equal.
	 */
	Comparator<IPeenData> distanceComparator = new Comparator<IPeenData>() {
		@Override
		public int compare(IPeenData v1, IPeenData v2) {
			return (int)(v1.distance-v2.distance);
		}
	};

	/**
	 * Returns places in the table chosen for strPcode within 0.001 degrees of start, nearest
	 * first; strPcode must be non-null because getSheet runs outside the try block.
	 */
	public ArrayList<IPeenData> getNearMeishi(LonLat start, String strPcode) {
		ArrayList<IPeenData> ipds = new ArrayList<IPeenData>();
		if (start == null)
			return ipds;
		double lng = start.GetLon();
		double lat = start.GetLat();
		double radius = 0.001;
		double minX = lng - radius;
		double maxX = lng + radius;
		double minY = lat - radius;
		double maxY = lat + radius;
		String positionReq = String.format(Locale.US, "lng >= %.6f and lng <= %.6f and lat >= %.6f and lat <= %.6f",minX,maxX,minY,maxY);
		String typeReq = "";
		String sql;
		String sheet = getSheet(strPcode);
		sql = "select * from " + sheet + " where "+positionReq+typeReq+" limit 1000";
		try {
			Cursor cursor = mDb.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				IPeenData ipd = queryNext(cursor);
				ipd.distance = Start.getInstance().getDistance(start,new LonLat(ipd.lng,ipd.lat));
				ipds.add(ipd);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(ipds,distanceComparator);
		return ipds;
	}

	/**
	 * Maps a code to a table name without regard to case; any unknown code falls back to meishi.
	 */
	private String getSheet(String strPcode) {
		String sheet = "meishi";
		if (strPcode.compareToIgnoreCase("P962") == 0)
		{
			sheet = "jindian";
		}
		else if (strPcode.compareToIgnoreCase("P966") == 0)
		{
			sheet = "zhusu";
		}
		else if (strPcode.compareToIgnoreCase("P965") == 0 ||
				 strPcode.compareToIgnoreCase("P963") == 0)
		{
			sheet = "xiuxianyule";
		}
		else if (strPcode.compareToIgnoreCase("P964") == 0)
		{
			sheet = "gouwumeirong";
		}
		return sheet;
	}

}
