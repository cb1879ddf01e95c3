/*
 * Keeps one shared instance that reads points of interest, cities and favourite tours from a
 * per-country SQLite tour book and holds the results in lists that callers read back.
 * ChangeCountry sets the database and image paths from a country name, opens a junction-view
 * bitmap file and reopens the database. Each point query then goes through the private load
 * routine, which builds records, measures their distance to the preview point and to the map
 * center, sorts them by the current sortBy mode and drops adjacent duplicates. City and tour loads
 * fill their own lists and measure distance to Start's current city position. Every load clears
 * its target list first, so a later query replaces an earlier one's results.
 */
package com.dordero.model;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dordero.naviframe.Start;
import com.dordero.util.JuncViewBmpHandle;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class CommendFeatureSpotList {

    /**
     * Type names looked up by the type-index methods. setType must supply it before any of them
     * runs, because they read its length.
     */
    public String[] TYPENAME_STR_ARRAY;

    private SQLiteDatabase mDb;
    /**
     * ChangeCountry replaces this default with RUNDIR/tourbook/<country>.bin. The parse methods
     * use the folder part of whatever path it holds.
     */
    private String mDbPath = "mnt/sdcard/igogo/tourbook/";
    /**
     * Folder prefixed to image names read from the pics and pic columns. It is null until
     * ChangeCountry runs.
     */
    private String mImgPath;

    private String countryName;

    private CommendFeatureSpotList() {
    }

    public ArrayList<PoiCityData> getPoiCityDatas() {
	return mALPoiCityDatas;
    }

    public ArrayList<FavTourData> getFavTourDatas() {
	return mALFavTourDatas;
    }

    /**
     * Created eagerly. Because the constructor is private, getInstance is the only way to reach
     * it, so every caller shares the same result lists and sort mode.
     */
    private static CommendFeatureSpotList instance = new CommendFeatureSpotList();

    public String mSelCityName = "Singapore";
    public PoiCityData mSelcitydata = new PoiCityData();

    private ArrayList<PoiCityData> mALPoiCityDatas = new ArrayList<PoiCityData>();
    private ArrayList<FavTourData> mALFavTourDatas = new ArrayList<FavTourData>();
    /**
     * getDataList returns this same object rather than a copy, so any later load changes the list
     * a caller already holds.
     */
    private ArrayList<CommendFeatureSpotData> mItemDatas = new ArrayList<CommendFeatureSpotData>();
    
    /**
     * Separate target for the tip lookups, so a tip query leaves mItemDatas untouched.
     */
    public ArrayList<CommendFeatureSpotData> mItemDatastip = new ArrayList<CommendFeatureSpotData>();

    public static CommendFeatureSpotList getInstance() {
	return instance;
    }

    @SuppressLint("DefaultLocale")
	public void ChangeCountry(String full) {
	// Example: "Singapore" gives RUNDIR/tourbook/singapore.bin for the database,
	// RUNDIR/tourbook/singapore/ for images and singapore.bmf for the bitmap file.
	countryName = full.toLowerCase();
	mDbPath = Start.RUNDIR + "/tourbook/" + countryName + ".bin";
	mImgPath = Start.RUNDIR + "/tourbook/" + countryName + "/";
	final String jvbFile = Start.RUNDIR + "/tourbook/" + countryName
		+ ".bmf";
	JuncViewBmpHandle.getInstance().OpenFile(jvbFile);
	// The paths must be set before init runs, since init opens whatever mDbPath holds at that
	// moment.
	init();
    }

    private void init() {
	// Closes any previous database first, so switching countries does not leave the old handle
	// open. It also empties mItemDatas.
	unInit();
	File mFile = new File(mDbPath);
	// Only an existing file is opened, because openOrCreateDatabase would otherwise create an
	// empty database at that path. An open failure is printed and leaves mDb as it was.
	if ((mFile != null) && (mFile.exists() == true)) {
	    try {
		mDb = SQLiteDatabase.openOrCreateDatabase(mDbPath, null);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    public void unInit() {
	mItemDatas.clear();
	// Closes the handle only if it is open. releaseMemory then asks SQLite to free the memory it
	// cached.
	if (mDb != null && mDb.isOpen() != false) {
	    mDb.close();
	    SQLiteDatabase.releaseMemory();
	}
    }

    /**
     * Only stores the path. It takes effect the next time init runs, and in the code here only
     * ChangeCountry calls init.
     */
    public void SetDbPath(String strDbPath) {
	mDbPath = strDbPath;
    }

    public void setType(String[] vTypes) {
	TYPENAME_STR_ARRAY = vTypes;
    }

    public ArrayList<CommendFeatureSpotData> getDataList() {
	return mItemDatas;
    }

    private static final int PID_LENGTH = 10;

    /**
     * Runs sql with ss bound to its placeholders and makes one record per row. It sorts the
     * records by sortBy and copies them into itemDatas. itemDatas is cleared first, so a missing
     * database yields an empty list. A query that fails partway keeps the rows read before the
     * failure.
     */
    private void load(ArrayList<CommendFeatureSpotData> itemDatas,
	    String sql, String[] ss) {
	itemDatas.clear();
	if (mDb == null)
	    return;

	ArrayList<CommendFeatureSpotData> newItemDatas = new ArrayList<CommendFeatureSpotData>();

	Cursor c = null;
	try {
	    c = mDb.rawQuery(sql, ss);
	    while (c.moveToNext()) {
		CommendFeatureSpotData d = new CommendFeatureSpotData();

		d.strName = c.getString(c.getColumnIndex("name"));
		d.strZName = c.getString(c.getColumnIndex("zname"));

		// zname falls back to name, so later display and the duplicate check always have a value
		// when name does.
		if (d.strZName == null || d.strZName.length() == 0){
			d.strZName = d.strName; 
		}

		// pics may hold several entries separated by ";", and each entry may have "|" parts. Only
		// the first part of the first entry is used. For example, "a.jpg|x;b.jpg" becomes mImgPath
		// + "a.jpg".
		String pic = c.getString(c.getColumnIndex("pics"));
		if (pic != null && pic.contains(";")) {
		    pic = pic.split(";")[0];
		}

		if (pic != null && pic.length() > 0) {
		    String picsss[] = pic.split("\\|");
		    if (picsss.length >= 1) {
			d.strImgFile = mImgPath + picsss[0];
		    } else {
			d.strImgFile = mImgPath + pic;
		    }

		} else
		    d.strImgFile = "";

		d.strType = c.getString(c.getColumnIndex("type"));
		d.strPhone = c.getString(c.getColumnIndex("phone"));
		d.strAddr = c.getString(c.getColumnIndex("addr"));
		d.dLon = c.getDouble(c.getColumnIndex("lon"));
		d.dLat = c.getDouble(c.getColumnIndex("lat"));
		d.strIntro = c.getString(c.getColumnIndex("intro"));
		d.strTraffic = c.getString(c.getColumnIndex("traffic"));
		d.strDetail = c.getString(c.getColumnIndex("detail"));
		d.strCity = c.getString(c.getColumnIndex("city"));
		d.strPID = c.getString(c.getColumnIndex("pid"));

		d.nStar = c.getInt(c.getColumnIndex("star"));
		d.strPrice = c.getString(c.getColumnIndex("price"));
		d.strPinjia = c.getString(c.getColumnIndex("comment"));
		d.strWebsite = c.getString(c.getColumnIndex("website"));

		// distance is measured to the preview point in the system settings, and distanceToCenter
		// to the current map center. Both are truncated to int in whatever units Start.getDistance
		// returns.
		d.distance = getDistance(d.dLon, d.dLat);
		d.distanceToCenter = getDistanceToCenter(d.dLon, d.dLat);

		newItemDatas.add(d);
	    }
	} catch (Exception e) {
	    Log.d("THZ", "load database err");
	} finally {
	    if (c != null)
		c.close();
	}

	// The two price modes, and any sortBy value not listed here, leave the rows in the order the
	// query returned them.
	if (sortBy == SORT_BY_DISTANCE) {
	    Collections.sort(newItemDatas, sortByDistanceFunc1);
	} else if (sortBy == SORT_BY_ONLYDISTANCE) {
		Collections.sort(newItemDatas, sortByDistanceFunc);
	} else if (sortBy == SORT_BY_RATE) {
	    Collections.sort(newItemDatas, rateComparator);
	} else if (sortBy == SORT_BY_PRICEUP) {

	} else if (sortBy == SORT_BY_PRICEDOWN) {

	} else if (sortBy == SORT_BY_DISTANCE2) {
	    Collections.sort(newItemDatas, sortByDistance2Func);
	}
	else if (sortBy == SORT_BY_DISTANCE2MAPCENTER) {
	    Collections.sort(newItemDatas, sortByDistance3Func);
	}

	// Only neighbouring records are compared, so the sort order decides which duplicates collapse,
	// and the first of each run is kept. For example, names A, A, B, A keep A, B, A. An empty name
	// or zname never counts as a match.
	CommendFeatureSpotData last = null;
	for (int i = 0; i < newItemDatas.size(); i++) {
	    CommendFeatureSpotData d = newItemDatas.get(i);

	    boolean havesame = false;

	    if (last != null) {
		if (d.strName.length() > 0 && d.strName.equals(last.strName))
		    havesame = true;
		if (d.strZName.length() > 0 && d.strZName.equals(last.strZName))
		    havesame = true;
	    }

	    if (havesame == false) {
		itemDatas.add(d);
	    }
	    last = d;
	}
    }

    // 按距离排序方式, 优先级为星级, 距离
    private static final int DISTANCE_T = 100000;
    /**
     * The mode values are not in list order, so always compare against these constants. load reads
     * sortBy on every call.
     */
    public final static int SORT_BY_DISTANCE = 0;
    public final static int SORT_BY_ONLYDISTANCE= 5;
    public final static int SORT_BY_DISTANCE2 = 1;
    public final static int SORT_BY_DISTANCE2MAPCENTER = 6;
    public final static int SORT_BY_RATE = 2;
    public final static int SORT_BY_PRICEUP = 3;
    public final static int SORT_BY_PRICEDOWN = 4;
    public int sortBy = SORT_BY_DISTANCE;

    private final static Comparator<CommendFeatureSpotData> sortByDistance2Func = new Comparator<CommendFeatureSpotData>() {
	@Override
	public int compare(CommendFeatureSpotData object1,
		CommendFeatureSpotData object2) {
	    // Star rating ranks first only when both spots are within DISTANCE_T (100000) of the map
	    // center and their stars differ; otherwise nearer wins. Spots within it are always nearer
	    // than those beyond it, so the order stays transitive.
	    if (object1.distanceToCenter < DISTANCE_T
		    && object2.distanceToCenter < DISTANCE_T
		    && object2.nStar != object1.nStar) {
		return object2.nStar - object1.nStar;
	    } else {
		return object1.distanceToCenter - object2.distanceToCenter;
	    }
	}
    };
    
    /**
     * Nearest to the map center first, with no star rule. loadByTypeIndexAndCenter selects this
     * mode.
     */
    private final static Comparator<CommendFeatureSpotData> sortByDistance3Func = new Comparator<CommendFeatureSpotData>() {
    	@Override
    	public int compare(CommendFeatureSpotData object1,
    		CommendFeatureSpotData object2) {
    	    return object1.distanceToCenter - object2.distanceToCenter;
    	}
    };
    
    /**
     * Nearest to the preview point first, with no star rule.
     */
    private final static Comparator<CommendFeatureSpotData> sortByDistanceFunc = new Comparator<CommendFeatureSpotData>() {
    	@Override
    	public int compare(CommendFeatureSpotData object1,
    		CommendFeatureSpotData object2) {
    	    return object1.distance - object2.distance;
    	}
        };

    /**
     * Uses the same rule as the map-center comparator above, but on distance to the preview point.
     * Example: a 5-star spot at 900 and a 3-star spot at 200, both under 100000, put the 5-star
     * first. If one of them is at 150000, the nearer spot comes first.
     */
    private final static Comparator<CommendFeatureSpotData> sortByDistanceFunc1 = new Comparator<CommendFeatureSpotData>() {
	@Override
	public int compare(CommendFeatureSpotData object1,
		CommendFeatureSpotData object2) {
	    if (object1.distance < DISTANCE_T && object2.distance < DISTANCE_T
		    && object2.nStar != object1.nStar) {
		return object2.nStar - object1.nStar;
	    } else {
		return object1.distance - object2.distance;
	    }
	}
    };

    /**
     * Higher star first. Collections.sort is stable, so spots with equal stars keep their query
     * order.
     */
    private final static Comparator<CommendFeatureSpotData> rateComparator = new Comparator<CommendFeatureSpotData>() {
	@Override
	public int compare(CommendFeatureSpotData object1,
		CommendFeatureSpotData object2) {
	    return object2.nStar - object1.nStar;
	}
    };
    
    /**
     * Cities nearest to Start's city position come first. loadPoiCitys computes distocitycenter
     * before this sort.
     */
    private final static Comparator<PoiCityData> sortPoicityByDistanceFunc = new Comparator<PoiCityData>() {
    	@Override
    	public int compare(PoiCityData object1,
    		PoiCityData object2) {
    	  return object1.distocitycenter - object2.distocitycenter;
    	}
        };
        
    /**
     * Tours are ordered by how far their first spot lies from the city position.
     */
    private final static Comparator<FavTourData> sortFavByDistanceFunc = new Comparator<FavTourData>() {
        	@Override
    	public int compare(FavTourData object1,
    		FavTourData object2) {
    	  return object1.distocitycenter - object2.distocitycenter;
    	}
        };    

    // 获取点到中心距离
    int getDistance(double dLon, double dLat) {
	// The preview point is read from the settings on every call, so records loaded after a
	// settings change use the new point.
	LonLat poipos = new LonLat(dLon, dLat);
	LonLat center = new LonLat(SystemSetFileHandle.getInstance()
		.getSystemSet().previewLon,
		SystemSetFileHandle.getInstance().getSystemSet().previewLat);
	int distance = (int) Start.getInstance().getDistance(center, poipos);
	return distance;
    }
    

    // 获取点到地图中心距离
    int getDistanceToCenter(double dLon, double dLat) {
	LonLat poipos = new LonLat(dLon, dLat);
	// The center is captured at load time. Stored distances do not follow later map moves, so they
	// need a fresh load.
	LonLat center = Start.getInstance().getMapCenter();
	int distance = (int) Start.getInstance().getDistance(center, poipos);
	return distance;
    }

    public void loadByTypeIndex(int nTypeIndex) {
	// An out-of-range index returns before load runs, so mItemDatas keeps its previous results.
	if (((nTypeIndex < 0) | (nTypeIndex >= TYPENAME_STR_ARRAY.length)) == true)
	    return;

	String strTemp = "select * from pripoi where " + "type=?";
	load(mItemDatas, strTemp, new String[] { TYPENAME_STR_ARRAY[nTypeIndex] });
    }
    
    public String getType0Name(int nTypeIndex) {
    	// Returns "" for an index outside the array.
    	if (((nTypeIndex < 0) | (nTypeIndex >= TYPENAME_STR_ARRAY.length)) == true)
    	    return "";
    	return TYPENAME_STR_ARRAY[nTypeIndex];
        }
    
    @SuppressLint("DefaultLocale")
	public void loadByTypeIndexAndCenter(int nTypeIndex, LonLat center) {
	// This assignment persists, so later loads through any method also sort by distance to the map
	// center until a caller changes sortBy.
	sortBy = CommendFeatureSpotList.SORT_BY_DISTANCE2MAPCENTER;
	// Half-width of the search box in degrees: 3 for type index 0 and 0.6 otherwise. Example: a
	// center at lon 103.8, lat 1.3 with 0.6 gives lon 103.2–104.4 and lat 0.7–1.9. Locale.US keeps
	// a dot as the decimal separator in the SQL text.
	double naddr = 0.6;
	if (nTypeIndex == 0)
	    naddr = 3;
	double minx = center.GetLon() - naddr;
	double maxx = center.GetLon() + naddr;
	double miny = center.GetLat() - naddr;
	double maxy = center.GetLat() + naddr;
	String space = String
		.format(Locale.US, "lon >= %.6f and lon <= %.6f and lat >= %.6f and lat <= %.6f",
			minx, maxx, miny, maxy);
	String sql = "select * from pripoi where " + space + " and type = ?";
	mItemDatas.clear();
	load(mItemDatas, sql, new String[] { TYPENAME_STR_ARRAY[nTypeIndex] });
    }

    public void loadByTypeIndexs(int[] nTypeIndexs) {

	// Adds one placeholder per accepted index and joins them with "or". Example: {0, 2, 3} skips 0
	// and produces "type=? or type=?" bound to the names at 2 and 3. If no index is accepted, no
	// query runs and mItemDatas stays empty after the clear.
	String strTemp = "select * from pripoi where type=";
	ArrayList<String> typeArgs = new ArrayList<String>();

	mItemDatas.clear();
	int num = 0;
	for (int i = 0; i < nTypeIndexs.length; i++) {
	    if (nTypeIndexs[i] == 0 || nTypeIndexs[i] >= TYPENAME_STR_ARRAY.length)
		continue;

	    if (num == 0)
		strTemp += "?";
	    else
		strTemp += " or type=?";
	    // The argument is taken by the index value nTypeIndexs[i].
	    typeArgs.add(TYPENAME_STR_ARRAY[nTypeIndexs[i]]);
	    num++;
	}

	if(num > 0)
	    load(mItemDatas, strTemp, typeArgs.toArray(new String[typeArgs.size()]));
    }

    public void loadByKeyword(String strKeyword) {
	String strTemp = "select * from pripoi where " + "name like ? or "
		+ "zname like ?";
	// The % wildcards make LIKE match the keyword anywhere in name or zname. For example, "bay"
	// matches "Marina Bay".
	String like = "%" + strKeyword + "%";

	load(mItemDatas, strTemp, new String[] { like, like });
    }
    
    public void loadByKeywordfortip(String strKeyword) {
    	String strTemp = "select * from pripoi where " + "name like ? or "
    		+ "zname like ?";
    	String like = "%" + strKeyword + "%";

    	load(mItemDatastip, strTemp, new String[] { like, like });
        }
     public void loadByLonlatfortip(double lon,double lat) {
    	 // The coordinates are written into the SQL as Java double text, so a row matches only
    	 // when its stored lon and lat compare equal to those exact values.
    	 String strTemp = "select * from pripoi where " + "lon=" + lon + " and lat=" + lat;
      	load(mItemDatastip, strTemp, null);
      }
    
    public void loadByTypeIndexAndKey(int nTypeIndex, String strKey) {
	// A negative index searches every type. An index at or past the array length does nothing and
	// leaves the previous results in place.
	String[] args = new String[] { "%" + strKey + "%" };

	if (((nTypeIndex < 0) == true)) {
	    String strTemp = "select * from pripoi where " + "zname like ?";
	    load(mItemDatas, strTemp, args);

	    // The name column is searched only when the zname search found nothing. The second load
	    // clears the list again before filling it.
	    if (mItemDatas.size() < 1) {
		strTemp = "select * from pripoi where " + "name like ?";
		load(mItemDatas, strTemp, args);
	    }
	} else if (nTypeIndex < TYPENAME_STR_ARRAY.length) {
	    String[] typeArgs = new String[] { TYPENAME_STR_ARRAY[nTypeIndex],
		    "%" + strKey + "%" };
	    String strTemp = "select * from pripoi where "
		    + "type=? and zname like ?";
	    load(mItemDatas, strTemp, typeArgs);

	    if (mItemDatas.size() < 1) {
		strTemp = "select * from pripoi where "
			+ "type=? and name like ?";
		load(mItemDatas, strTemp, typeArgs);
	    }
	}
    }

    // 按景点类别过滤, id,name,key 为查询条件
    public void loadBySubTypeAndKey(int nTypeIndex, String id, String strKey) {
	// id is matched as a substring of subtype. The argument order type, key, id follows the
	// placeholders, and both queries use the same name-after-zname fallback.
	if (((nTypeIndex < 0) | (nTypeIndex >= TYPENAME_STR_ARRAY.length)) == true)
	    return;

	String[] args = new String[] { TYPENAME_STR_ARRAY[nTypeIndex],
		"%" + strKey + "%", "%" + id + "%" };
	String strTemp = "select * from pripoi where " + "type=? and zname like ?"
		+ " and subtype like ?";
	load(mItemDatas, strTemp, args);

	if (mItemDatas.size() < 1) {
	    strTemp = "select * from pripoi where " + "type=? and name like ?"
		    + " and subtype like ?";
	    load(mItemDatas, strTemp, args);
	}
    }

    public void loadBySub2TypeAndKey(int nTypeIndex, String id, String strKey) {
	if (((nTypeIndex < 0) | (nTypeIndex >= TYPENAME_STR_ARRAY.length)) == true)
	    return;

	// Unlike loadBySubTypeAndKey, subtype here must equal id exactly.
	String[] args = new String[] { TYPENAME_STR_ARRAY[nTypeIndex],
		"%" + strKey + "%", String.valueOf(id) };
	String strTemp = "select * from pripoi where " + "type=? and zname like ?"
		+ " and subtype=?";
	load(mItemDatas, strTemp, args);

	if (mItemDatas.size() < 1) {
	    strTemp = "select * from pripoi where " + "type=? and name like ?"
		    + " and subtype=?";
	    load(mItemDatas, strTemp, args);
	}
    }

    // strName 可为空
    public CommendFeatureSpotData getByPIDandName(String strPID, String strName) {
	// The rows for this pid go through load, so the current sort and the adjacent-duplicate rule
	// apply to them.
	String strTemp = "select * from pripoi where pid=?";
	ArrayList<CommendFeatureSpotData> itemDatas = new ArrayList<CommendFeatureSpotData>();
	load(itemDatas, strTemp, new String[] { String.valueOf(strPID) });

	if (itemDatas.size() == 0)
	    return null;

	CommendFeatureSpotData spotData;

	// With several rows, a strName longer than one character picks the first row whose name
	// matches it ignoring case. Otherwise, or when nothing matches, the first row after sorting is
	// returned.
	if (itemDatas.size() > 1) {
	    if (strName != null && strName.length() > 1){
		for (CommendFeatureSpotData cfsData : itemDatas) {
		    spotData = cfsData;
		    if (spotData.strName.compareToIgnoreCase(strName) == 0)
			return spotData;
		}
	    }
	    spotData = itemDatas.get(0);
	} else {
	    spotData = itemDatas.get(0);
	}
	return spotData;
    }

    /**
     * Holds one inner list per day line, the first intro line as mStrFeature, and the full path
     * built from the last line as mStrFile.
     */
    public class IntroSpotsDatas implements Serializable {
	public ArrayList<ArrayList<CommendFeatureSpotData>> mVecDaysJourney = new ArrayList<ArrayList<CommendFeatureSpotData>>();
	public String mStrFeature;
	public String mStrFile;
    }

    // 解析出行计划, 每行按 "PID=" 后的编号取出当天的景点
    public boolean parseIntroToSpots(IntroSpotsDatas data, String strIntro) {
	data.mVecDaysJourney.clear();

	final String[] s = strIntro.split("\r\n");
	final int nLen = s.length;
	String strTemp;

	if (nLen < 4)
	    return false;

	data.mStrFeature = s[0];
	strTemp = s[nLen - 1];
	final String strFile = strTemp.replace("#file=", "");
	// The file sits in the folder of the tour book database (mDbPath ends in ".bin" after
	// ChangeCountry).
	data.mStrFile = mDbPath.substring(0, mDbPath.lastIndexOf('/') + 1) + strFile;

	for (int i = 2; i < nLen - 2; i++) {
	    int nPos = 0;

	    int nPIDPos;

	    ArrayList<CommendFeatureSpotData> oAL = new ArrayList<CommendFeatureSpotData>();
	    do{
		nPIDPos = s[i].indexOf("PID=", nPos);
		// The PID is taken as a fixed run of 10 characters after "PID=", matching PID_LENGTH; a
		// shorter tail throws StringIndexOutOfBoundsException. When indexOf finds nothing the
		// loop ends.
		if (nPIDPos == -1)
		    break;
		String strPID = s[i].substring(nPIDPos + 4, (nPIDPos + 4 + 10));
		// Each PID costs its own query. A PID with no row is skipped, but the day list is still
		// added, even when it ends up empty.
		CommendFeatureSpotData cfs = getByPIDandName(strPID, "");
		if (null != cfs) {
		    oAL.add(cfs);
		}
		// The next search starts one character past "P", so it begins after this match.
		nPos = nPIDPos + 5;
	    }while (nPIDPos != -1);
	    data.mVecDaysJourney.add(oAL);
	}
	return true;
    }

    public class IntroDatas {
	public String mStrPlan;
	public String mStrFeature;
	public String mStrFile;
    }

    public boolean parseIntroDatas(IntroDatas data, String strIntro) {
	// Uses the same line layout as parseIntroToSpots, but keeps the day lines as text instead of
	// resolving their spots.
	final String[] s = strIntro.split("\r\n");
	final int nLen = s.length;
	String strTemp;

	if (nLen < 4)
	    return false;

	data.mStrFeature = s[0];
	strTemp = s[nLen - 1];
	final String strFile = strTemp.replace("#file=", "");
	data.mStrFile = mDbPath.substring(0, mDbPath.lastIndexOf('/') + 1) + strFile;

	data.mStrPlan = "";
	for (int i = 2; i < nLen - 2; i++) {
	    // The plan starts empty and the day lines are joined with "\r\n".
	    if (i > 2)
		data.mStrPlan = data.mStrPlan + "\r\n";
	    data.mStrPlan = data.mStrPlan + s[i];
	}
	return true;
    }

    /**
     * Returns 0 if the count query fails.
     */
    public int getCityCount() {
	int ncount = 0;

	String strTemp = "select count(*) from poicity";

	Cursor c = null;
	try {
	    c = mDb.rawQuery(strTemp, null);
	    if (c.moveToNext()) {
		ncount = c.getInt(0);
	    }
	} catch (Exception e) {
	    Log.d("THZ", "load database  poicity err");
	} finally {
	    if (c != null)
		c.close();
	}

	return ncount;
    }

    /**
     * Fills the city list with substring matches on either name. distocitycenter is not computed
     * here, and the list keeps its query order.
     */
    public int loadPoiCitysbyname(String name) {
	String strTemp = "select * from poicity where " + "name like ? or "
		+ "zname like ?";
	String like = "%" + name + "%";
	Cursor c = null;
	try {
	    mALPoiCityDatas.clear();
	    c = mDb.rawQuery(strTemp, new String[] { like, like });
	    while (c.moveToNext()) {
		PoiCityData d = new PoiCityData();

		String pic = c.getString(c.getColumnIndex("pics"));
		if (pic != null && pic.length() > 0)
		    d.pic = mImgPath + pic;
		else
		    d.pic = "";

		d.pid = c.getString(c.getColumnIndex("pid"));
		d.name = c.getString(c.getColumnIndex("name"));
		d.zname = c.getString(c.getColumnIndex("zname"));
		d.lon = c.getDouble(c.getColumnIndex("lon"));
		d.lat = c.getDouble(c.getColumnIndex("lat"));
		d.wear = c.getString(c.getColumnIndex("wear"));
		d.money = c.getString(c.getColumnIndex("money"));
		d.info = c.getString(c.getColumnIndex("info"));
		d.time = c.getString(c.getColumnIndex("time"));

		mALPoiCityDatas.add(d);
	    }
	} catch (Exception e) {
	    Log.d("THZ", "load database  poicity err");
	} finally {
	    if (c != null)
		c.close();
	}

	return mALPoiCityDatas.size();
    }

    public int loadPoiCitys() {

	String strTemp = "select * from poicity";

	Cursor c = null;
	try {
	    mALPoiCityDatas.clear();
	    c = mDb.rawQuery(strTemp, null);
	    while (c.moveToNext()) {
		PoiCityData d = new PoiCityData();

		String pic = c.getString(c.getColumnIndex("pics"));
		if (pic != null && pic.length() > 0)
		    d.pic = mImgPath + pic;
		else
		    d.pic = "";

		d.pid = c.getString(c.getColumnIndex("pid"));
		d.name = c.getString(c.getColumnIndex("name"));
		d.zname = c.getString(c.getColumnIndex("zname"));
		d.lon = c.getDouble(c.getColumnIndex("lon"));
		d.lat = c.getDouble(c.getColumnIndex("lat"));
		d.wear = c.getString(c.getColumnIndex("wear"));
		d.money = c.getString(c.getColumnIndex("money"));
		d.info = c.getString(c.getColumnIndex("info"));
		d.time = c.getString(c.getColumnIndex("time"));
		
		// Distance from each city to Start's current city position, which is the value the city
		// comparator sorts on.
		d.distocitycenter = (int) Start.getInstance().getDistance(new LonLat(d.lon,d.lat), new LonLat(Start.getInstance().mCityPosition.lon,Start.getInstance().mCityPosition.lat));
		mALPoiCityDatas.add(d);
	    }
	} catch (Exception e) {
	    Log.d("THZ", "load database  poicity err");
	} finally {
	    if (c != null)
		c.close();
	}
	Collections.sort(mALPoiCityDatas, sortPoicityByDistanceFunc);
	return mALPoiCityDatas.size();
    }

    /**
     * Linear search of the already-loaded city list for the first entry whose name or zname
     * contains name. It needs loadPoiCitys or loadPoiCitysbyname to have run first.
     */
    public PoiCityData getCityData(String name) {
	int iSize = mALPoiCityDatas.size();
	PoiCityData cityData = null;

	int i;
	for (i = 0; i < iSize; i++) {
	    cityData = mALPoiCityDatas.get(i);
	    if (cityData.name.contains(name) || cityData.zname.contains(name))
		break;
	}

	// When nothing matches, the loop ends with i equal to iSize while cityData still holds the
	// last entry, so i is the value checked here.
	if (i >= iSize)
	    return null;

	return cityData;
    }

    public void loadByTypeName(String strTypeName) {

	String strTemp = "select * from pripoi where " + "type=?";
	load(mItemDatas, strTemp, new String[] { String.valueOf(strTypeName) });
    }

    public void loadByTypeKey(String strTypeName, String strKey) {

	String strTemp = "select * from pripoi where " + "type=? and  name like ?";
	load(mItemDatas, strTemp, new String[] { String.valueOf(strTypeName),
		"%" + strKey + "%" });
    }

    public void loadBySql(String selectstring, String[] colum) {
	// selectstring runs exactly as given, with no bound arguments, and its results replace
	// mItemDatas.
	load(mItemDatas, selectstring, null);
    }

    /**
     * Reads the favtour row with the fixed name in the query. If several rows match, the last one
     * wins. Returns null when none match or the query fails. Only this method calls parseJson on
     * detail.
     */
    public FavTourData loadUrgency() {
	FavTourData data = null;

	String strTemp = "select * from favtour where name = '紧急救助'";
	Cursor c = null;
	try {
	    c = mDb.rawQuery(strTemp, null);
	    while (c.moveToNext()) {
		data = new FavTourData();
		data.name = c.getString(c.getColumnIndex("name"));
		data.city = c.getString(c.getColumnIndex("city"));
		data.intro = c.getString(c.getColumnIndex("intro"));
		data.day = c.getInt(c.getColumnIndex("day"));

		data.detail = c.getString(c.getColumnIndex("detail"));
		data.parseJson();

		String pic = c.getString(c.getColumnIndex("pic"));
		if (pic != null && pic.length() > 0)
		    data.pic = mImgPath + pic;
		else
		    data.pic = "";
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (c != null)
		c.close();
	}
	return data;
    }

    /**
     * Works in two passes. The first collects the rows, skipping the fixed-name row that
     * loadUrgency reads. The second keeps only tours whose first spot PID resolves, stores that
     * spot's distance to the city position, and sorts nearest first. Returns how many tours were
     * kept.
     */
    private int loadFavTour(String strTemp, String[] args){
      ArrayList<FavTourData> favTourDatas = new ArrayList<FavTourData>();
		Cursor c = null;
		try {
		    mALFavTourDatas.clear();
		    c = mDb.rawQuery(strTemp, args);
		    while (c.moveToNext()) {
			FavTourData d = null;
			String name = c.getString(c.getColumnIndex("name"));
			if(name.compareTo("紧急救助") == 0)
			    continue;
			
			d = new FavTourData();
			d.name = name;
			d.city = c.getString(c.getColumnIndex("city"));
			d.intro = c.getString(c.getColumnIndex("intro"));
			d.day = c.getInt(c.getColumnIndex("day"));
			d.detail = c.getString(c.getColumnIndex("detail"));

			String pic = c.getString(c.getColumnIndex("pic"));
			if (pic != null && pic.length() > 0)
			    d.pic = mImgPath + pic;
			else
			    d.pic = "";
			
			favTourDatas.add(d);
		    }
		    
		    for(FavTourData a:favTourDatas){
			String pid = a.getFirstFavPid();
			CommendFeatureSpotData s= getInstance().getByPIDandName(pid, "");
			if(s != null){
			   a.distocitycenter = (int) Start.getInstance().getDistance(new LonLat(s.dLon,s.dLat), new LonLat(Start.getInstance().mCityPosition.lon,Start.getInstance().mCityPosition.lat));
			   mALFavTourDatas.add(a);
			}
		    }
		    Collections.sort(mALFavTourDatas, sortFavByDistanceFunc);
		} catch (Exception e) {
		    Log.d("THZ", "load database  poicity err");
		} finally {
		    if (c != null)
			c.close();
		}
		return mALFavTourDatas.size();
    }
    
    /**
     * Copies the list before clearing it so the tours can be rebuilt. Each distance is recomputed
     * against the current city position, and a tour whose first spot no longer resolves is
     * dropped.
     */
    public void reSortFavTourDatas() {
	ArrayList<FavTourData> favTourDatas = new ArrayList<FavTourData>();
	for(FavTourData a:mALFavTourDatas){
	    favTourDatas.add(a);
	}
	mALFavTourDatas.clear();
	for(FavTourData a:favTourDatas){
	    String pid = a.getFirstFavPid();
	    CommendFeatureSpotData s= getInstance().getByPIDandName(pid, "");
	    if(s != null){
		a.distocitycenter = (int) Start.getInstance().getDistance(new LonLat(s.dLon,s.dLat), new LonLat(Start.getInstance().mCityPosition.lon,Start.getInstance().mCityPosition.lat));
		mALFavTourDatas.add(a);
	    }
	}
	Collections.sort(mALFavTourDatas, sortFavByDistanceFunc);
    }

    public int loadFavTourDatas() {
	
	String strTemp = "select * from favtour";
	return loadFavTour(strTemp, null);
    }

    /**
     * Matches the key as a substring of name or zname. The fixed-name row is still skipped by
     * loadFavTour.
     */
    public int loadFavTourDatasByKey(String strKey) {

	String strTemp = "select * from favtour where " + "name like ? or "
		+ "zname like ?";
	String like = "%" + strKey + "%";
	return loadFavTour(strTemp, new String[] { like, like });
    }
    
    public void saveNewTourPoitoDB(NewTourPoiList poilist){
    }
}
