package com.dordero.naviframe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.Toast;

import com.besttone.igogo.R;
import com.dordero.NavFrameSDK;
import com.dordero.NavFrameSDK.AreaDescription;
import com.dordero.NavFrameSDK.CLonLat;
import com.dordero.NavFrameSDK.CPoint;
import com.dordero.NavFrameSDK.GuideInfo;
import com.dordero.NavFrameSDK.NavDest;
import com.dordero.NavFrameSDK.NavInfo;
import com.dordero.NavFrameSDK.NavPosition;
import com.dordero.NavFrameSDK.NavStart;
import com.dordero.NavFrameSDK.POIDescription;
import com.dordero.NavFrameSDK.RoadDescription;
import com.dordero.NavFrameSDK.RouteErrorInfo;
import com.dordero.NavFrameSDK.RouteOption;
import com.dordero.NavFrameSDK.SDCurPosStates;
import com.dordero.NavFrameSDK.TurnInfo;
import com.dordero.activitys.VIPLoginActivity;
import com.dordero.hbapi.HBUserState;
import com.dordero.mappackage.MapInstaller;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.DownTownDB;
import com.dordero.model.IPeenDB;
import com.dordero.model.LonLat;
import com.dordero.model.MetroDB;
import com.dordero.model.SearchParm;
import com.dordero.model.YJData;
import com.dordero.util.IPeenBmpHandle;
import com.dordero.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's singleton over the native map engine (NavFrameSDK): start-up, country and city,
 * map view, search, routing, guidance and simulation. Building it needs no Context.
 */
public class Start {
	/**
	 * Created when the class loads, which runs the instance field initialisers, including
	 * NavFrameSDK.getInstance.
	 */
	private static Start instance = new Start();

	public static Start getInstance() {
		return instance;
	}

	/** Map folder, no trailing slash; "" until resolved. */
	public static String RUNDIR = "";
	public static YJData editYJ = new YJData();
	/** Test mode counting every map as bought; always false (see setSCMBY). */
	public static final boolean ISCMBY = false;
	/** True when RUNDIR/Roam_d.clr exists; set by checkRundir and initialize. */
	public static boolean havemap_ = false;
	public static int WIDTH = 0;
	public static int HEIGHT = 0;

	/** The engine's data file in the map folder; the country list is read from it too. */
	public static final String DATAFILE = "navdata.txt";
	private static final String PREF_COUNTRY = "selcountry";
	/**
	 * Limits apply only to pinch zoom (zoomScale, checkZoomScale); onZoomIn and onZoomOut leave
	 * the range to the engine.
	 */
	private static final double MIN_SCALE = 10;
	private static final double MAX_SCALE = 150000;

	/** One country of the map data. */
	public static class CountryInfo {
		public String ID = "";
		public String zName = "";
		/** Full name, the base of tourbook/<name>.bin. */
		public String strFullName = "";
		/** "NULL" when the country has no city list. */
		public String strCitycfg = "NULL";
	}

	/** A featured city with a picture id (RUNDIR/ccbmp/<pic>). */
	public static class ZCity {
		public String name = "";
		public String pic = "";
		public double lon;
		public double lat;
	}

	/**
	 * Must stay above mCityPosition, mNavStart and mRouteOption: their initialisers use mSDK, and
	 * fields initialise in textual order, so moving it lower makes them throw
	 * NullPointerException.
	 */
	private NavFrameSDK mSDK = NavFrameSDK.getInstance();
	private Context mContext;
	private boolean mLaunched = false;
	private boolean mInited = false;
	private boolean mHavePath = false;
	private double mRotation = 0;

	/**
	 * 0 means no engine. Every engine call in this class checks it first and returns a neutral
	 * value instead.
	 */
	public int mGIS = 0;
	public String mSelectedCountryID = "";
	public CountryInfo mSelectedCountryInfo = new CountryInfo();
	public List<CountryInfo> mCountrylist = new ArrayList<CountryInfo>();
	public List<ZCity> mZCitylist = new ArrayList<ZCity>();
	public List<POIDescription> mTWNP002List = new ArrayList<POIDescription>();
	public List<POIDescription> mPOIResult = new ArrayList<POIDescription>();
	public ArrayList<POIDescription> mTipPoiList = new ArrayList<POIDescription>();
	public CLonLat mCityPosition = mSDK.new CLonLat();
	public String mSelCityName = "";
	public String mDefaultCityName = "";
	public NavStart mNavStart = mSDK.new NavStart();
	public NavDest[] mNavDest = null;
	public RouteOption mRouteOption = carOption(true);
	public SearchParm mSearchParm = new SearchParm();
	public List<CommendFeatureSpotData> mSpDataList = null;
	public String gNetCountryID = "";
	/** "" and 全部 (all): no country filter. */
	public String gNetCountryName = "全部";
	public int mFirstMapWidth = 0;
	public int mFirstMapHeight = 0;
	/**
	 * 1 = night; initialize applies it to a newly created engine.
	 */
	public int mMapDNState = 0;

	private Start() {
	}

	// ---------------------------------------------------------------- start-up

	/** Keeps ISCMBY off: no user, setting, file or test turns the test mode on. */
	public static void setSCMBY() {
	}

	/** External storage is not mounted read-write. */
	public static boolean isSDForbidden() {
		// A read-only mount also counts as forbidden, since only MEDIA_MOUNTED passes.
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** When RUNDIR is empty, looks for a storage folder holding igogo/Roam_d.clr. */
	public void checkRundir() {
		if (RUNDIR == null)
			RUNDIR = "";
		if (RUNDIR.length() == 0) {
			ArrayList<String> sds = Utils.scanAllMaybeSD(false);
			for (String sd : sds) {
				// The first listed folder that holds the file wins; later ones are not checked.
				if (new File(sd + "/igogo/Roam_d.clr").exists()) {
					RUNDIR = sd + "/igogo";
					break;
				}
			}
		}
		// A RUNDIR that was already set is kept even without Roam_d.clr; havemap_ is then false.
		havemap_ = RUNDIR.length() > 0 && new File(RUNDIR + "/Roam_d.clr").exists();
	}

	/**
	 * Creates the engine on RUNDIR, loads the country list and selects the last country (or the
	 * first installed one). False when the engine can't be created or no country is installed.
	 */
	public boolean initialize(Context context) {
		// Keeps the application Context, so the singleton never holds on to an Activity.
		mContext = context.getApplicationContext();
		// Does not call checkRundir; an empty RUNDIR tests "/Roam_d.clr".
		havemap_ = new File(RUNDIR + "/Roam_d.clr").exists();
		// The engine is created once; a repeated initialize reuses it but reloads the countries
		// and the selection.
		if (mGIS == 0)
			mGIS = mSDK.Create(RUNDIR);
		if (mGIS == 0)
			return false;
		loadCountryList();
		// The preferences file is named after the package; selectCountry writes the same key.
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String id = sp.getString(PREF_COUNTRY, "");
		CountryInfo sel = findCountry(id);
		// A stored country that is unknown or no longer installed falls back to the first
		// installed one, in navdata.txt order.
		if (sel == null || !MapInstaller.getInstance().isInstalled(sel.ID)) {
			sel = null;
			for (CountryInfo ci : mCountrylist) {
				if (MapInstaller.getInstance().isInstalled(ci.ID)) {
					sel = ci;
					break;
				}
			}
		}
		if (sel == null)
			return false;
		selectCountry(sel.ID);
		mSDK.SetDayNight(mGIS, mMapDNState == 1);
		mInited = true;
		return true;
	}

	public boolean isInited() {
		// Both flags are needed: an engine can exist while initialize still failed for lack of an
		// installed country.
		return mInited && mGIS != 0;
	}

	public boolean isInitedUI(Activity activity) {
		mContext = activity.getApplicationContext();
		if (isInited())
			return true;
		Toast.makeText(activity, "地图尚未加载，请先下载并安装地图。", Toast.LENGTH_SHORT).show();
		return false;
	}

	public boolean hasLoginUI(Activity activity) {
		mContext = activity.getApplicationContext();
		if (HBUserState.get().isValid())
			return true;
		// Opens the login screen and returns false; the caller must stop its action.
		VIPLoginActivity.launch(activity);
		return false;
	}

	public boolean isLaunched() {
		return mLaunched;
	}

	/** Called by THZActivity once the home screen runs. */
	public void setLaunched(boolean launched) {
		mLaunched = launched;
	}

	/** The application's Context, so that getIMEI answers before the engine starts (AppContext.onCreate). */
	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	/** Device id used as the account's meid code (ANDROID_ID); "" before any Context is known. */
	public String getIMEI() {
		if (mContext == null)
			return "";
		// ANDROID_ID can be null on some devices; that is returned as "".
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** Copies an asset file to destPath (an app database path). */
	public boolean retrieveApkFromAssets(Context context, String asset, String destPath) {
		mContext = context.getApplicationContext();
		InputStream is = null;
		OutputStream os = null;
		try {
			File dest = new File(destPath);
			if (dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			is = context.getAssets().open(asset);
			os = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the asset, which ends the copy.
			while ((n = is.read(buf)) > 0)
				os.write(buf, 0, n);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------- country and city

	/** Reads the COUNTRY and CITY records of RUNDIR/navdata.txt (format: see NavFrame.c). */
	private void loadCountryList() {
		ArrayList<CountryInfo> list = new ArrayList<CountryInfo>();
		BufferedReader br = null;
		try {
			// Decoded as UTF-8 explicitly, so the result does not depend on the device's default
			// charset.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(RUNDIR + "/" + DATAFILE), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Limit -1 keeps trailing empty fields: "COUNTRY|X|a|b|" gives 5 fields with f[4]
				// = "". Without it, the line would have 4 fields and be skipped.
				String[] f = line.split("\\|", -1);
				if (f.length >= 5 && f[0].equals("COUNTRY")) {
					CountryInfo ci = new CountryInfo();
					ci.ID = f[1].trim();
					ci.zName = f[2].trim();
					ci.strFullName = f[3].trim();
					ci.strCitycfg = f[4].trim();
					list.add(ci);
				}
			}
		} catch (Exception e) {
			// A read error keeps the countries read so far; a missing file leaves the list empty.
			e.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
			} catch (Exception e) {
			}
		}
		// The field gets a new list, so code holding the old list keeps the old contents.
		mCountrylist = list;
	}

	private ArrayList<ZCity> loadCities(String countryId) {
		ArrayList<ZCity> list = new ArrayList<ZCity>();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(RUNDIR + "/" + DATAFILE), "UTF-8"));
			String line;
			String cur = "";
			while ((line = br.readLine()) != null) {
				String[] f = line.split("\\|", -1);
				// A CITY row belongs to the nearest COUNTRY row above it, so the order of rows in
				// the file matters.
				if (f.length >= 2 && f[0].equals("COUNTRY")) {
					cur = f[1].trim();
				} else if (f.length >= 6 && f[0].equals("CITY") && cur.equalsIgnoreCase(countryId)) {
					ZCity z = new ZCity();
					z.name = f[1].trim();
					// A malformed number ends the whole read through the catch; cities before that
					// row are kept.
					z.lon = Double.parseDouble(f[2].trim());
					z.lat = Double.parseDouble(f[3].trim());
					z.pic = f[5].trim();
					list.add(z);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	private CountryInfo findCountry(String id) {
		if (id == null)
			return null;
		for (CountryInfo ci : mCountrylist) {
			// IDs match ignoring case; the first match in file order wins.
			if (ci.ID.equalsIgnoreCase(id))
				return ci;
		}
		return null;
	}

	/** Switches the engine to a country and reloads its city, spot and metro data. */
	public void selectCountry(String countryId) {
		CountryInfo ci = findCountry(countryId);
		if (ci == null)
			return;
		// Stores the ID as written in navdata.txt, not as passed in.
		mSelectedCountryID = ci.ID;
		mSelectedCountryInfo = ci;
		if (mGIS != 0)
			mSDK.SetCoutryId(mGIS, ci.ID);

		ArrayList<ZCity> cities = loadCities(ci.ID);
		ArrayList<ZCity> zc = new ArrayList<ZCity>();
		for (ZCity z : cities) {
			// Only cities with a picture id become featured cities.
			if (z.pic.length() > 0)
				zc.add(z);
		}
		mZCitylist = zc;

		CLonLat pos = mSDK.new CLonLat();
		String city = "";
		// The first CITY row is the default city. With no cities, the name is "" and the position
		// is (0, 0).
		if (cities.size() > 0) {
			city = cities.get(0).name;
			pos.lon = cities.get(0).lon;
			pos.lat = cities.get(0).lat;
		}
		if (mContext != null) {
			SharedPreferences sp = mContext.getSharedPreferences(ci.ID, Context.MODE_PRIVATE);
			// The saved city is used only when all three keys exist in the preferences named by
			// the country ID.
			if (sp.contains("defaultcityname") && sp.contains("citylon") && sp.contains("citylat")) {
				city = sp.getString("defaultcityname", city);
				// Stored as float: near lon 121 one float step is about 7.6e-6 degrees, under 1 m.
				pos.lon = sp.getFloat("citylon", (float) pos.lon);
				pos.lat = sp.getFloat("citylat", (float) pos.lat);
			}
			SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).edit();
			ed.putString(PREF_COUNTRY, ci.ID);
			// commit writes synchronously on the calling thread.
			ed.commit();
		}
		mDefaultCityName = city;
		mSelCityName = city;
		mCityPosition = pos;

		// Index 0 is 全部 (all) and index 1 is 附近 (nearby), both without a position; engine areas
		// start at index 2.
		ArrayList<POIDescription> twn = new ArrayList<POIDescription>();
		POIDescription all = mSDK.new POIDescription();
		all.name = "全部";
		twn.add(all);
		POIDescription near = mSDK.new POIDescription();
		near.name = "附近";
		twn.add(near);
		twn.addAll(childCitys(""));
		mTWNP002List = twn;

		CommendFeatureSpotList.getInstance().ChangeCountry(ci.strFullName);
		SPTypeZCenter.getInstance().setSPtype();
		// Uses the default city chosen above, so it must come after that assignment.
		setMetroDB(mDefaultCityName);
		// the Taiwan food guide's databases and pictures (CommendTWNccActivity in full mode)
		if (isTWN()) {
			DownTownDB.get().init();
			IPeenDB.get().init();
			IPeenBmpHandle.getInstance().OpenFile(RUNDIR + "/tourbook/ipeenpic.bmf");
		}
	}

	public CountryInfo getSelectedCountryInfo() {
		return mSelectedCountryInfo;
	}

	public boolean isTWN() {
		// mSelectedCountryID is "" before any selection, which gives false.
		return mSelectedCountryID.equalsIgnoreCase("TWN");
	}

	public boolean isGAT(String countryId) {
		return countryId != null && (countryId.equalsIgnoreCase("HKG") || countryId.equalsIgnoreCase("MAC")
				|| countryId.equalsIgnoreCase("TWN"));
	}

	/** The country has no city list. */
	public boolean isACity(String countryId) {
		CountryInfo ci = findCountry(countryId);
		// Exact, case-sensitive match on "NULL"; an unknown country gives false.
		return ci != null && ci.strCitycfg.compareTo("NULL") == 0;
	}

	public void setNetCountry(String id, String name) {
		gNetCountryID = id == null ? "" : id;
		// A null name is stored as "", which like 全部 means no country filter.
		gNetCountryName = name == null ? "" : name;
	}

	private ArrayList<POIDescription> childCitys(String keyword) {
		ArrayList<POIDescription> list = new ArrayList<POIDescription>();
		if (mGIS == 0)
			return list;
		long root = mSDK.GetRootAda(mGIS);
		int n = mSDK.PrepareChildAda(mGIS, root);
		while (true) {
			// New out-objects each round, so fields the engine leaves unset don't carry over from
			// the previous area.
			AreaDescription area = mSDK.new AreaDescription();
			CLonLat ll = mSDK.new CLonLat();
			if (!mSDK.GetNextChildAda(mGIS, n, root, area, ll))
				break;
			// Case-sensitive substring match; a null or empty keyword keeps every area.
			if (keyword == null || keyword.length() == 0 || area.name.contains(keyword)) {
				POIDescription p = mSDK.new POIDescription();
				p.name = area.name;
				p.position.lon = ll.lon;
				p.position.lat = ll.lat;
				// roadID carries the area id (axid) for callers of this list.
				p.roadID = area.axid;
				list.add(p);
			}
		}
		mSDK.FinishGetNextChildAda(mGIS, n);
		return list;
	}

	/** Fills mPOIResult with the cities of the country whose name holds keyword (all if empty). */
	public synchronized void queryCitys(String keyword) {
		ArrayList<POIDescription> list = childCitys(keyword);
		mPOIResult.clear();
		mPOIResult.addAll(list);
	}

	/** Picture id of a featured city, null if it has none. */
	public String getZCityPic(String cityName) {
		if (cityName == null)
			return null;
		for (ZCity z : mZCitylist) {
			// Exact, case-sensitive name match; the first featured city wins.
			if (z.name.equals(cityName))
				return z.pic;
		}
		return null;
	}

	/** Sets the default city to the city holding the point. */
	public void setDefaultCity(LonLat ll) {
		if (mGIS == 0 || ll == null)
			return;
		AreaDescription area = mSDK.new AreaDescription();
		// When no area holds the point, the default city and its position stay as they were;
		// mSelCityName is never changed here.
		if (mSDK.GetAreaByPoint(mGIS, toCLonLat(ll), area)) {
			mDefaultCityName = area.name;
			CLonLat pos = mSDK.new CLonLat();
			pos.lon = area.position.lon;
			pos.lat = area.position.lat;
			mCityPosition = pos;
		}
	}

	public boolean IsGPSinCountry(double lon, double lat) {
		if (mGIS == 0)
			return false;
		CLonLat ll = mSDK.new CLonLat();
		ll.lon = lon;
		ll.lat = lat;
		// Tests against the root area of the country set in the engine.
		return mSDK.IsLLInAda(mGIS, ll, mSDK.GetRootAda(mGIS));
	}

	public void setMetroDB(String cityName) {
		MetroDB.get().ChangeCity(cityName);
	}

	/** Icon of a spot type: tourism_type01..08 by the type's index, no_pic otherwise. */
	public int getSpotbmp(String spotType) {
		int[] ids = { R.drawable.tourism_type01, R.drawable.tourism_type02, R.drawable.tourism_type03,
				R.drawable.tourism_type04, R.drawable.tourism_type05, R.drawable.tourism_type06,
				R.drawable.tourism_type07, R.drawable.tourism_type08 };
		String[] names = CommendFeatureSpotList.getInstance().TYPENAME_STR_ARRAY;
		if (spotType != null && spotType.length() > 0 && names != null) {
			// Stops at the shorter array, so type names beyond the 8th get no_pic. names[2] maps
			// to tourism_type03.
			for (int i = 0; i < names.length && i < ids.length; i++) {
				if (spotType.compareToIgnoreCase(names[i]) == 0)
					return ids[i];
			}
		}
		return R.drawable.no_pic;
	}

	/** The POI's type code if it is an iPeen category (P962..P966), else "". */
	public String getIpeenPoiCode(POIDescription poi) {
		if (poi == null || poi.pcode == null || poi.pcode.length < 4)
			return "";
		try {
			// The first 4 bytes of pcode are read as GBK; an unsupported charset ends in the catch
			// and gives "".
			String code = new String(poi.pcode, 0, 4, "gbk");
			// matches needs the whole string, so "p963" passes (returned as "P963") while "P9630"
			// and "P961" do not.
			if (code.matches("(?i)P96[2-6]"))
				return code.toUpperCase(Locale.US);
		} catch (Exception e) {
		}
		return "";
	}

	// ---------------------------------------------------------------- map view

	public void setMapSize(int w, int h) {
		mFirstMapWidth = w;
		mFirstMapHeight = h;
		if (mGIS != 0)
			mSDK.SetMapSize(mGIS, w, h);
	}

	/** Draws the map into an RGB565 buffer of the map size; which == 1 is the main map. */
	public void drawMap(int which, byte[] buffer) {
		// RGB565 takes 2 bytes per pixel: a 480×800 map needs 768000 bytes. Any other which draws
		// nothing.
		if (mGIS != 0 && which == 1 && buffer != null)
			mSDK.Draw(mGIS, buffer);
	}

	public void setScale(double scale) {
		if (mGIS != 0)
			mSDK.SetScale(mGIS, scale);
	}

	public String getScaleString() {
		if (mGIS == 0)
			return "";
		return getDistanceString(mSDK.GetScaleInMeter(mGIS));
	}

	public void onZoomIn() {
		if (mGIS != 0)
			mSDK.ZoomIn(mGIS);
	}

	public void onZoomOut() {
		if (mGIS != 0)
			mSDK.ZoomOut(mGIS);
	}

	/** Pinch zoom: ratio > 1 zooms in. */
	public void zoomScale(float ratio) {
		if (mGIS == 0)
			return;
		// The product is clamped: scale 100000 with ratio 2 gives 200000, which is set as 150000.
		double s = mSDK.GetScale(mGIS) * ratio;
		if (s < MIN_SCALE)
			s = MIN_SCALE;
		if (s > MAX_SCALE)
			s = MAX_SCALE;
		mSDK.SetScale(mGIS, s);
	}

	/** True when the ratio would leave the allowed scale range. */
	public boolean checkZoomScale(float ratio) {
		// Without an engine, every ratio counts as out of range.
		if (mGIS == 0)
			return true;
		double s = mSDK.GetScale(mGIS) * ratio;
		return s < MIN_SCALE || s > MAX_SCALE;
	}

	public float spacing(MotionEvent event) {
		// 0 with one pointer; check it before using it as a divisor in a ratio.
		if (event.getPointerCount() < 2)
			return 0;
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Straight-line pixel distance: offsets (30, 40) give 50.
		return (float) Math.sqrt(x * x + y * y);
	}

	public void moveMap(int dx, int dy) {
		if (mGIS != 0)
			mSDK.MoveMap(mGIS, dx, dy);
	}

	public LonLat getMapCenter() {
		if (mGIS == 0)
			return new LonLat(mCityPosition.lon, mCityPosition.lat);
		CLonLat c = mSDK.new CLonLat();
		mSDK.GetMapCenter(mGIS, c);
		return new LonLat(c.lon, c.lat);
	}

	public void setMapCenter(LonLat ll) {
		if (mGIS != 0 && ll != null)
			mSDK.SetMapCenter(mGIS, toCLonLat(ll));
	}

	public void setMapCenter(double lon, double lat) {
		setMapCenter(new LonLat(lon, lat));
	}

	/** Pins a lon/lat to a screen point (the car position). */
	public void setPosition(Point screenPt, LonLat ll) {
		if (mGIS == 0 || screenPt == null || ll == null)
			return;
		CPoint p = mSDK.new CPoint();
		p.x = screenPt.x;
		p.y = screenPt.y;
		mSDK.SetMapPosition(mGIS, p, toCLonLat(ll));
	}

	public void setRotation(double deg) {
		mRotation = deg;
		if (mGIS != 0)
			mSDK.Rotate(mGIS, deg);
	}

	public double getRotation() {
		return mRotation;
	}

	/** 0 = 2D, 1 = 3D. */
	public void setMapViewMode(int mode) {
		if (mGIS != 0)
			mSDK.SetMapViewMode(mGIS, mode);
	}

	/** 0 = day, 1 = night. */
	public void setDNMode(int mode) {
		mMapDNState = mode;
		if (mGIS != 0)
			mSDK.SetDayNight(mGIS, mode == 1);
	}

	public Point LL2XY(LonLat ll) {
		if (mGIS == 0 || ll == null)
			return new Point(0, 0);
		CPoint p = mSDK.new CPoint();
		mSDK.LL2XY(mGIS, toCLonLat(ll), p, 0);
		// Fractions of a pixel are truncated toward zero.
		return new Point((int) p.x, (int) p.y);
	}

	public LonLat XY2LL(Point pt) {
		if (mGIS == 0 || pt == null)
			return null;
		CPoint p = mSDK.new CPoint();
		p.x = pt.x;
		p.y = pt.y;
		CLonLat ll = mSDK.new CLonLat();
		mSDK.XY2LL(mGIS, p, ll);
		return new LonLat(ll.lon, ll.lat);
	}

	/** ld = (min lon, min lat), ru = (max lon, max lat) of the view. */
	public void getMapViewExtent(LonLat ld, LonLat ru) {
		if (mGIS == 0)
			return;
		CLonLat lt = mSDK.new CLonLat();
		CLonLat rb = mSDK.new CLonLat();
		mSDK.GetMapViewExtent(mGIS, lt, rb);
		// lt and rb are the left-top and right-bottom corners, so the lower-left corner takes lt's
		// lon with rb's lat. ld and ru must be non-null; without an engine they stay unchanged.
		ld.SetLonLat(lt.lon, rb.lat);
		ru.SetLonLat(rb.lon, lt.lat);
	}

	/** Pixels covering the given metres at the current scale, for a map mapWidth pixels wide. */
	public double meterDis2Pix(int metres, int mapWidth) {
		if (mGIS == 0 || mapWidth <= 0)
			return 0;
		LonLat a = XY2LL(new Point(0, 0));
		LonLat b = XY2LL(new Point(mapWidth, 0));
		double d = getDistance(a, b);
		if (d <= 0)
			return 0;
		// Screen-width metres scale linearly: 480 px spanning 1000 m gives 96 px for 200 m.
		return metres * mapWidth / d;
	}

	/** Metres between two points. */
	public double getDistance(LonLat a, LonLat b) {
		if (a == null || b == null)
			return 0;
		if (mGIS != 0)
			return mSDK.GetDistance(mGIS, toCLonLat(a), toCLonLat(b));
		// Without an engine, a haversine on a 6371 km sphere is used.
		double r = 6371000;
		double la1 = Math.toRadians(a.GetLat()), la2 = Math.toRadians(b.GetLat());
		double dla = la2 - la1, dlo = Math.toRadians(b.GetLon() - a.GetLon());
		double h = Math.sin(dla / 2) * Math.sin(dla / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		// min(1, ...) keeps rounding above 1 from making asin return NaN.
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public String getDistanceString(int metres) {
		// 999 gives "999m", 1234 gives "1.2km", 9999 gives "10.0km", and 12345 gives "12km"
		// because integer division truncates. Locale.US keeps the decimal point.
		if (metres < 1000)
			return metres + "m";
		if (metres < 10000)
			return String.format(Locale.US, "%.1fkm", metres / 1000.0);
		return (metres / 1000) + "km";
	}

	/** Compass word (东, 东北, 北, ...) of to as seen from from. */
	public String getDirection(LonLat from, LonLat to) {
		// from and to must be non-null. Longitude is scaled by cos(lat) so a degree counts by its
		// ground length, and atan2(dx, dy) measures clockwise from north.
		double dx = (to.GetLon() - from.GetLon()) * Math.cos(Math.toRadians(from.GetLat()));
		double dy = to.GetLat() - from.GetLat();
		double deg = Math.toDegrees(Math.atan2(dx, dy));
		if (deg < 0)
			deg += 360;
		String[] dirs = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		// Eight 45° sectors centred on the directions: 350° gives (372.5 / 45) % 8 = 0, 北; 30°
		// gives 1, 东北. Equal points give 0°, 北.
		return dirs[(int) ((deg + 22.5) / 45) % 8];
	}

	private CLonLat toCLonLat(LonLat ll) {
		CLonLat c = mSDK.new CLonLat();
		c.lon = ll.GetLon();
		c.lat = ll.GetLat();
		return c;
	}

	// ---------------------------------------------------------------- search

	/** Runs mSearchParm around its centre; fills mPOIResult (rank = metres) and returns the count. */
	public synchronized int nearQuery(boolean b) {
		// -1 means no engine or no parameters, unlike 0, which means nothing found.
		if (mGIS == 0 || mSearchParm == null)
			return -1;
		ArrayList<POIDescription> found = NearSearch.getInstance().seach2(mSearchParm);
		ArrayList<POIDescription> list = new ArrayList<POIDescription>();
		for (POIDescription p : found) {
			// A range of 0 or less means no limit; rank is in metres.
			if (mSearchParm.range <= 0 || p.rank <= mSearchParm.range)
				list.add(p);
		}
		mPOIResult.clear();
		mPOIResult.addAll(list);
		return mPOIResult.size();
	}

	public boolean preparePOIByRect(CLonLat low, CLonLat up, String code) {
		if (mGIS == 0)
			return false;
		return mSDK.PreparePOIByRect(mGIS, low, up, code);
	}

	public boolean preparePOIByPoint(CLonLat ll, String code, String name, double radius) {
		if (mGIS == 0)
			return false;
		return mSDK.PreparePOIByPoint(mGIS, ll, code, name, radius);
	}

	/** Next POI of the prepared query; ends the query when there is none. */
	public boolean getNextPOI(POIDescription out) {
		if (mGIS == 0)
			return false;
		if (mSDK.GetNextPOI(mGIS, out))
			return true;
		// The query is finished on the first false, so callers don't finish it themselves.
		mSDK.FinishGetPOI(mGIS);
		return false;
	}

	private ArrayList<RoadDescription> nearRoads(LonLat ll, double radius) {
		ArrayList<RoadDescription> list = new ArrayList<RoadDescription>();
		if (mGIS == 0 || ll == null)
			return list;
		if (mSDK.PrepareRoadByPoint(mGIS, toCLonLat(ll), radius)) {
			while (true) {
				RoadDescription r = mSDK.new RoadDescription();
				if (!mSDK.GetNextRoad(mGIS, r))
					break;
				list.add(r);
			}
		}
		// Finished even when the prepare step failed.
		mSDK.FinishGetRoad(mGIS);
		return list;
	}

	private ArrayList<POIDescription> nearPois(LonLat ll, double radius) {
		ArrayList<POIDescription> list = new ArrayList<POIDescription>();
		if (mGIS == 0 || ll == null)
			return list;
		// "All POI" with an empty name asks for every POI type.
		if (mSDK.PreparePOIByPoint(mGIS, toCLonLat(ll), "All POI", "", radius)) {
			while (true) {
				POIDescription p = mSDK.new POIDescription();
				if (!mSDK.GetNextPOI(mGIS, p))
					break;
				list.add(p);
			}
		}
		mSDK.FinishGetPOI(mGIS);
		return list;
	}

	/**
	 * POIs near a point, nearest first, never null. With roadFirst (a tapped point) the nearest
	 * road within 500 m is among them, placed by its distance like the POIs within 500 m; without
	 * it only POIs within 1 km.
	 */
	public synchronized ArrayList<POIDescription> getNearPoi(LonLat ll, boolean roadFirst) {
		ArrayList<POIDescription> list = new ArrayList<POIDescription>();
		if (roadFirst) {
			ArrayList<RoadDescription> roads = nearRoads(ll, 500);
			if (roads.size() > 0) {
				RoadDescription r = roads.get(0);
				POIDescription p = mSDK.new POIDescription();
				p.name = r.name;
				p.owner = r.owner;
				p.roadID = r.roadID;
				// Distance is truncated to whole metres so the road sorts on the same rank scale
				// as the POIs.
				p.rank = (int) r.distance;
				p.position.lon = r.position.lon;
				p.position.lat = r.position.lat;
				list.add(p);
			}
			list.addAll(nearPois(ll, 500));
			// Collections.sort is stable, so a road at the same rank as a POI stays in front of
			// it.
			Collections.sort(list, new Comparator<POIDescription>() {
				public int compare(POIDescription a, POIDescription b) {
					return a.rank - b.rank;
				}
			});
		} else {
			list.addAll(nearPois(ll, 1000));
		}
		return list;
	}

	/** Nearest road name within 100 m, "" if none. */
	public synchronized String getRoadnamebypos(LonLat ll) {
		ArrayList<RoadDescription> roads = nearRoads(ll, 100);
		return roads.size() > 0 ? roads.get(0).name : "";
	}

	/** Name of the nearest POI within 200 m, else of the nearest road within 200 m, else "". */
	public synchronized String getposInfo(LonLat ll) {
		ArrayList<POIDescription> pois = nearPois(ll, 200);
		if (pois.size() > 0)
			return pois.get(0).name;
		ArrayList<RoadDescription> roads = nearRoads(ll, 200);
		return roads.size() > 0 ? roads.get(0).name : "";
	}

	// ---------------------------------------------------------------- routing and guidance

	private RouteOption carOption(boolean turnLimit) {
		RouteOption ro = mSDK.new RouteOption();
		// Car routing allows highways, metro, tolls and ferries; only the turn limit varies.
		ro.bFastest = true;
		ro.bHighway = true;
		ro.bMetro = true;
		ro.bToll = true;
		ro.bFerry = true;
		ro.bTurnLimit = turnLimit;
		return ro;
	}

	public void setRouteOption(RouteOption option) {
		if (option != null)
			mRouteOption = option;
	}

	public void setCarRouteOption() {
		mRouteOption = carOption(true);
	}

	public void setCarRouteOptionNoLimit() {
		mRouteOption = carOption(false);
	}

	public void setWalkRouteOption() {
		RouteOption ro = mSDK.new RouteOption();
		// bMetro is left at the new RouteOption's default.
		ro.bFastest = false;
		ro.bHighway = false;
		ro.bToll = false;
		ro.bTurnLimit = false;
		ro.bFerry = true;
		mRouteOption = ro;
	}

	public boolean isCarRouteOption() {
		// Any option with bFastest counts as a car route, including one passed to setRouteOption.
		return mRouteOption.bFastest;
	}

	/** Routes start through the destinations; 0 = success, 110-112 = error codes. */
	public int route(NavStart start, NavDest[] dests, RouteErrorInfo err) {
		if (mGIS == 0)
			return 110;
		// The option is applied on each route call; reroute does not apply it, so a change takes
		// effect at the next route.
		mSDK.SetRouteOption(mGIS, mRouteOption);
		return mSDK.Route(mGIS, start, dests, err);
	}

	public int getRoutingProcess() {
		if (mGIS == 0)
			return 0;
		return mSDK.GetRoutingProcess(mGIS);
	}

	/** Routes again from the last position to the destinations not yet reached. */
	public int reroute(boolean b) {
		if (mGIS == 0)
			return 110;
		return mSDK.Reroute(mGIS, b);
	}

	public void clearRoute() {
		if (mGIS != 0)
			mSDK.ClearRoute(mGIS);
	}

	public boolean isHavePath() {
		return mHavePath;
	}

	public void setHavePath(boolean have) {
		// A flag kept by callers only; clearRoute does not reset it.
		mHavePath = have;
	}

	/** A new, empty start (the old object may be shared with the simulator). */
	public void clearNavStart() {
		mNavStart = mSDK.new NavStart();
	}

	/** Fits the whole route on the map. */
	public void showFullPath() {
		if (mGIS == 0)
			return;
		CLonLat[] pts = mSDK.GetRouteAllPts(mGIS);
		if (pts == null || pts.length < 1)
			return;
		double minlon = pts[0].lon, maxlon = pts[0].lon, minlat = pts[0].lat, maxlat = pts[0].lat;
		for (CLonLat p : pts) {
			minlon = Math.min(minlon, p.lon);
			maxlon = Math.max(maxlon, p.lon);
			minlat = Math.min(minlat, p.lat);
			maxlat = Math.max(maxlat, p.lat);
		}
		// Arguments are left, top, right, bottom: min lon, max lat, max lon, min lat. A one-point
		// route gives a zero-size box.
		mSDK.RescaleAndTranslateToFit(mGIS, minlon, maxlat, maxlon, minlat);
	}

	public boolean prepareTurnAndGuid() {
		return mGIS != 0 && mSDK.PrepareTurnAndGuid(mGIS);
	}

	/** Turns from the current position; >= 0 when prepared. */
	public int prepareCurTurnAndGuid() {
		if (mGIS == 0)
			return -1;
		return mSDK.PrepareCurTurnAndGuid(mGIS);
	}

	public boolean nextTurnAndGuid(TurnInfo turn, GuideInfo guide, CLonLat pos) {
		return mGIS != 0 && mSDK.NextTurnAndGuid(mGIS, turn, guide, pos);
	}

	public void finishTurnAndGuid() {
		if (mGIS != 0)
			mSDK.FinishTurnAndGuid(mGIS);
	}

	public SDCurPosStates UpdatePosition(NavPosition gps, NavPosition matched, NavInfo info) {
		if (mGIS == 0)
			return SDCurPosStates.SDCURPOSSTATE_NONE;
		SDCurPosStates s = mSDK.UpdatePosition(mGIS, gps, matched, info);
		// A null state is mapped to NONE, so callers can switch on it without a null check.
		return s == null ? SDCurPosStates.SDCURPOSSTATE_NONE : s;
	}

	public void initPathSimu() {
		if (mGIS != 0)
			mSDK.InitPathSimu(mGIS);
	}

	/** Next simulated position along the route, step units of about 5.5 m; false at the end. */
	public boolean getNextSimuData(NavPosition out, int step) {
		return mGIS != 0 && mSDK.GetNextSimuData(mGIS, out, step);
	}

	// ---------------------------------------------------------------- pictures, text, sound

	public static String getTouxiang() {
		// With RUNDIR still "", this is "/touxiang.png".
		return RUNDIR + "/touxiang.png";
	}

	public static Bitmap loadBitmap(String path) {
		if (path == null || !new File(path).exists())
			return null;
		return BitmapFactory.decodeFile(path);
	}

	private static boolean writeBitmap(String path, Bitmap bm, Bitmap.CompressFormat fmt, int quality) {
		if (path == null || bm == null)
			return false;
		FileOutputStream out = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null)
				f.getParentFile().mkdirs();
			out = new FileOutputStream(f);
			return bm.compress(fmt, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	public static boolean saveBitmap(String path, Bitmap bm) {
		// PNG is lossless, so quality 100 is ignored.
		return writeBitmap(path, bm, Bitmap.CompressFormat.PNG, 100);
	}

	/** JPEG; a null bitmap writes nothing. */
	public static boolean saveBitmap2jpg(String path, Bitmap bm) {
		return writeBitmap(path, bm, Bitmap.CompressFormat.JPEG, 90);
	}

	public static Bitmap zoomBitmap(Bitmap bm, int w, int h) {
		if (bm == null || bm.getWidth() <= 0 || bm.getHeight() <= 0)
			return bm;
		Matrix m = new Matrix();
		// Width and height scale separately, so the aspect ratio is not kept: 200×100 to 100×100
		// halves the width only.
		m.postScale((float) w / bm.getWidth(), (float) h / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	public static Bitmap rotateBitmap(Bitmap bm, int degrees) {
		// Multiples of 360, including 0 and -360, return the same bitmap, not a copy.
		if (bm == null || degrees % 360 == 0)
			return bm;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/**
	 * A copy for upload: at most 1024 px on the longest side, turned upright, JPEG, in
	 * RUNDIR/.cache/upload/. Returns the copy's path (the original path if it can't be read).
	 */
	public static String changeUploadImage(String path) {
		if (path == null)
			return path;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return path;
		int sample = 1;
		// Powers of two only: 4000×3000 needs sample 4 (4000 / 2 = 2000 > 1024), giving 1000×750.
		while (Math.max(o.outWidth, o.outHeight) / sample > 1024)
			sample *= 2;
		// New options, so inJustDecodeBounds from the size probe is off.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		if (bm == null)
			return path;
		// Rotating after downsampling works on the smaller bitmap.
		bm = rotateBitmap(bm, getExifOrientation(path));
		// The output name is the input file name plus ".jpg", so "a.jpg" becomes "a.jpg.jpg";
		// same-named files from different folders overwrite each other.
		String out = RUNDIR + "/.cache/upload/" + new File(path).getName() + ".jpg";
		if (!saveBitmap2jpg(out, bm))
			return path;
		return out;
	}

	/** EXIF orientation in degrees (0, 90, 180, 270). */
	public static int getExifOrientation(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations give 0.
			switch (o) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/** Shooting time "yyyy-MM-dd HH:mm:ss" (EXIF, else the file time); "" if the file is missing. */
	public static String getExifDatetime(String path) {
		long t = getExifDatelongtime(path);
		if (t <= 0)
			return "";
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	/** Shooting time in epoch milliseconds (EXIF, else the file time); 0 if the file is missing. */
	public static long getExifDatelongtime(String path) {
		if (path == null)
			return 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			String s = exif.getAttribute(ExifInterface.TAG_DATETIME);
			// EXIF dates look like "yyyy:MM:dd HH:mm:ss" (19 characters); shorter values fall back
			// to the file time.
			if (s != null && s.length() >= 19) {
				// Parsed in the device's default time zone.
				Date d = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(s);
				if (d != null)
					return d.getTime();
			}
		} catch (ParseException e) {
		} catch (Exception e) {
		}
		File f = new File(path);
		// lastModified is used when EXIF has no usable date.
		return f.exists() ? f.lastModified() : 0;
	}

	/** Full-width characters to half-width. */
	public static String ToDBC(String input) {
		if (input == null)
			return "";
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 becomes a space, and U+FF01..U+FF5E shift down by 65248 (0xFEE0) to '!'..'~',
			// e.g. 'Ａ' U+FF21 to 'A'.
			if (c[i] == '\u3000')
				c[i] = ' ';
			else if (c[i] > '\uFF00' && c[i] < '\uFF5F')
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/** Normalises Chinese brackets and marks and drops 『』. */
	public static String StringFilter(String str) {
		if (str == null)
			return "";
		// None of these characters are regex metacharacters, so replaceAll treats them literally.
		// trim runs after 『』 are removed.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		Matcher m = Pattern.compile("[『』]").matcher(str);
		return m.replaceAll("").trim();
	}

	public static void playWavFile(String path) {
		if (path == null || !new File(path).exists())
			return;
		try {
			final MediaPlayer mp = new MediaPlayer();
			mp.setDataSource(path);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer p) {
					// The player is released once playback completes.
					p.release();
				}
			});
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
