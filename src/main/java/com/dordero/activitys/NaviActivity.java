/*
 * Runs the map screen: it shows the map and car, lets the user pick a point or a POI, plans routes
 * and drives turn-by-turn guidance. Map and route state lives in the Start singleton, and
 * positions come from the PositionProvider singleton. initUI runs first, then onCreate reads the
 * intent extras and calls initWnd to choose the free-moving or navigation layout. Worker threads
 * and timers post message ids to mHandler, so map, route and trace updates run on the main thread.
 * Child activities report back through onActivityResult, which branches on the request and result
 * code to route, simulate, stop navigation or pass the result up.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.NavFrameSDK.NavInfo;
import com.dordero.NavFrameSDK.NavPosition;
import com.dordero.NavFrameSDK.POIDescription;
import com.dordero.NavFrameSDK.RouteOption;
import com.dordero.NavFrameSDK.SDCurPosStates;
import com.dordero.adapters.BtnAdapter;
import com.dordero.adapters.VPOIPagerAdapter;
import com.dordero.model.AccountMapList;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.MetroCenter;
import com.dordero.model.MyTracksDataHandle;
import com.dordero.model.QueryTypeBean;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.model.TraceHandle;
import com.dordero.model.TracePostion;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.LButton;
import com.dordero.view.MapLayer;
import com.dordero.view.MapView;
import com.dordero.view.NaviInfoView;
import com.dordero.view.NaviModeCtrlView;
import com.dordero.view.TipInfoView;
import com.dordero.view.VPOIOneView;
import com.dordero.view.ZoomView;
import com.besttone.igogo.R;
import com.iflytek.tts.TtsService.TtsSpeaker;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered for the orientation sensor so the car icon can follow the device heading. mMapMode
 * holds the layout: MOVING_MODE (0) for free map browsing, NAVI_MODE (1) for guidance, and -1
 * before the first initWnd call.
 */
public class NaviActivity extends BaseActivity implements SensorEventListener {
	/**
	 * Same value that toSearch and searchArround pass as a literal request code, and that
	 * onActivityResult checks to treat the result code as a search result index.
	 */
	public static final int FORSEARCHPOI = 579;
	/**
	 * mapview
	 */
	private MapView mMapView = null;
	/**
	 * 地图缩放控件
	 */
	private ZoomView mZoom = null;
	/**
	 * 定位按钮
	 */
	private ImageButton mLocal = null;
	/**
	 * 搜索按钮
	 */
	private FrameLayout mSearch = null;
	/**
	 * 导航信息按钮
	 */
	private ImageButton mNaviinfo = null;
	/**
	 * vpoi 按钮
	 */
	private LButton mPopVPoi = null;
	/**
	 * 比例尺
	 */
	private TextView mScale = null;
	/**
	 * tip info
	 */
	private TipInfoView mTipInfo = null;
	/**
	 * simu control
	 */
	private FrameLayout mSimuCtrl = null;
	/**
	 * 车位置相关
	 */
	private LonLat mCenterll = new LonLat();

	/**
	 * Car longitude and latitude. It starts at the saved preview position and is overwritten by
	 * updateNaviMap with the raw or map-matched position.
	 */
	private LonLat mCarll = new LonLat();

	protected Car mCar = new Car();

	/**
	 * Its provider mode 0 is the simulation run started by beginSimu, and mode 1 is set whenever
	 * simulation ends or the user asks for the real location.
	 */
	private PositionProvider mPosProvider = null;

	private boolean fromSpotIntro_ = false;
	private boolean fromfav_ = false;
	/**
	 * Set from the "showRoutePlan" extra; when true, onCreate frames all route plan destinations
	 * on the map.
	 */
	private boolean mIsShowRoutePlan = false;

	/**
	 * Set from the "showOnmap" extra. In this mode the screen only displays a place: the position
	 * provider is never bound to mHandler, no trace timer runs, and most child results are handed
	 * back to the caller with setResult and finish.
	 */
	private boolean mIsOnMap = false;

	/**
	 * -1 means the screen was not opened from the route manager; 1, 2 and 3 choose, in
	 * ChangeRouteMgrData, whether the tip point replaces the start, replaces a destination or is
	 * appended.
	 */
	private int mFromRouteMgrType = -1;

	private int mFromRouteMgrDestIndex = -1;

	private NaviModeCtrlView mNavimodectrlView;

	private NaviInfoView mNaviInfoView;

	private SensorManager mSensorManager;
	private boolean mRegisteredSensor;
	/**
	 * -1 until the first orientation event. Every use tests for a value above 0, so a reading of
	 * exactly 0 degrees is treated as no reading.
	 */
	private float mSensorDegree = -1;

	private MyPhoneStateListener mPhoneListener;

	/**
	 * Created only when not in on-map mode. It posts 608 every second, and finish cancels it.
	 */
	Timer tracelogTimer;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 603:
				updateMapView();
				break;
			case 602:
				onRoute();
				break;
			case 1100:
				finishSearchspot();
				break;
			case 601:
				onFinishRoute();
				break;
			case 607:
				finishUpdatedMapView();
				break;
			case 606:
				onShowTip();
				break;
			case 600:
				// The message carries no position, so the current one is read back from the
				// provider.
				updateNaviMap(mPosProvider.getCurrentNavpos());
				break;
			case 608:
				updateTracelog();
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen stays on while this activity is in front. initUI must run before any later
		// line touches a view field.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initUI();
		
		// The saved preview position is the default car and tip location when no extras override
		// it.
		double dlon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double dlat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;	
		mCarll.SetLonLat(dlon, dlat);
		mTipll.SetLonLat(dlon, dlat);
		
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// A missing key yields 0.0, so an intent without these extras centres on 0,0 unless a
			// track replaces them.
			dlon = bundle.getDouble("mapcenterlon");
			dlat = bundle.getDouble("mapcenterlat");
			// a track of MyTracksActivity: drawn as the shown trace, the map centred on it
			ArrayList<LonLat> track = MyTracksDataHandle.getInstance().loadTrack(bundle.getInt("tracks_index", -1));
			if (track != null && track.size() > 0) {
				ArrayList<TracePostion> points = new ArrayList<TracePostion>();
				// The bounds start at their opposite extremes, so the first point sets all four.
				// The centre is the middle of the box; for example, longitudes 116.2 to 116.4 give
				// 116.3.
				double minlon = 180, maxlon = -180, minlat = 90, maxlat = -90;
				for (LonLat ll : track) {
					// Only position is known for a saved track point, so speed, direction,
					// distance, altitude and time are filled with zero.
					points.add(new TracePostion(ll.GetLon(), ll.GetLat(), 0, 0, 0, 0, 0));
					minlon = Math.min(minlon, ll.GetLon());
					maxlon = Math.max(maxlon, ll.GetLon());
					minlat = Math.min(minlat, ll.GetLat());
					maxlat = Math.max(maxlat, ll.GetLat());
				}
				TraceHandle.getInstance().showData = points;
				TraceHandle.getInstance().editIndex = -1;
				dlon = (minlon + maxlon) / 2;
				dlat = (minlat + maxlat) / 2;
			}
			// The tip marker goes to the chosen centre only when that point is valid.
			mTipll.SetLonLat(dlon, dlat);
			if(mTipll.IsValid()){
				Start.getInstance().setMapCenter(dlon, dlat);
				mMapView.setTipLL(mTipll);
			}
			
			mFromRouteMgrType = bundle.getInt("TypeFlag", -1);
			mFromRouteMgrDestIndex = bundle.getInt("DestIndex", -1);
			
			mTipname = bundle.getString("poiname");
			if(mTipname== null)
				mTipname="";
			mIsShowRoutePlan = bundle.getBoolean("showRoutePlan", false);
			mIsOnMap = bundle.getBoolean("showOnmap", false);
			fromSpotIntro_ = bundle.getBoolean("fromSpotIntro", false);
			fromfav_ = bundle.getBoolean("fromfav", false);
			// The tip POI list is rebuilt to hold at most one entry: the first nearby POI whose
			// name, with '*' turned into spaces and trimmed, equals the passed "poiname" exactly.
			if (Start.getInstance().mTipPoiList == null) {
				Start.getInstance().mTipPoiList = new ArrayList<POIDescription>();
			}
			Start.getInstance().mTipPoiList.clear();
			ArrayList<NavFrameSDK.POIDescription> poiList =Start.getInstance().getNearPoi(new LonLat(dlon, dlat), false);
			for(int i3=0;i3<poiList.size();i3++){
				NavFrameSDK.POIDescription poitip = poiList.get(i3);
				String name=poitip.name.replace("*", " ");
				name=name.trim();
				if(name.compareTo(mTipname)==0){
					Start.getInstance().mTipPoiList.add(poitip);
					break;
				}
			}
			
			// On-map display zooms to scale 100*1000 and places the POI mark at the centre, with
			// the name in the title bar.
			if(mIsOnMap){
				Start.getInstance().setScale(100*1000);
				mMapView.setPOIMarkLL(dlon, dlat);	
				
				TextView poimarkTv = (TextView)findViewById(R.id.title);
				poimarkTv.setText(mTipname);
			}
		}
		mScale.setText(Start.getInstance().getScaleString());
		Start.getInstance().setMapCenter(dlon, dlat);
		mCenterll.SetLonLat(dlon, dlat);
	
		
		
		// In on-map mode the map layer is removed and the provider is not given mHandler, so no
		// navigation updates drive this screen.
		mPosProvider = PositionProvider.getInstance();
		if(mIsOnMap)
		{
			mMapView.removeMaplayer();
		}
		else{
			mPosProvider.init(this, mHandler);
		}

		// The car starts at mCarll with full signal strength so it is drawn before any real fix
		// arrives.
		NavPosition matchCar = mCar.getCarNavPos();
		matchCar.pos.lon = mCarll.GetLon();
		matchCar.pos.lat = mCarll.GetLat();
		matchCar.signal = 100;
		mCar.setCarNavPos(matchCar);
		
		// This must follow the mPosProvider assignment, because initWnd reads the provider mode.
		initWnd(0);
		if( bundle != null){
			// "isNaviToDest" starts routing at once, through message 602.
			boolean bNaviTo = bundle.getBoolean("isNaviToDest", false);
			if (bNaviTo){
				DoNaviToDest();
			}
		}
		if(mTipname!=null){
			// '*' separates name parts; in the tip box each part is shown on its own line.
			if (mTipname.length() > 1) {
				mTipname = mTipname.replace("*", "\n");
			}
			mTipInfo.setText(mTipname);
		}

		
		// When picking a point for the route manager, the tip's extra buttons are hidden and
		// onTipname commits the point instead.
		if(mFromRouteMgrType != -1) {
			mTipInfo.hideBtn();
		}
		
		if(mIsShowRoutePlan){
			showRoutePlanDests();
		}
		
		if(fromSpotIntro_){
			mTipInfo.setVisibility(View.GONE);
		}
		
		if(mIsOnMap){
			mSearch.setVisibility(View.INVISIBLE);
			mNaviInfoView.setVisibility(View.INVISIBLE);
		    mNaviinfo.setVisibility(View.INVISIBLE);	
		}
		TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new MyPhoneStateListener();
		// Listens for call state so ringing stops voice guidance; finish unregisters it.
		telManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// The orientation sensor is registered in onResume and released in onPause, and this flag
		// records whether registration succeeded.
		mRegisteredSensor = false;
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		showFullSpData();
		
		if(!mIsOnMap)
		{
			tracelogTimer = new Timer();
			// TimerTask runs on the timer thread, so it only posts 608 and lets updateTracelog
			// touch the views on the main thread.
			tracelogTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(608);
				}}, 1000,1000);
		}
	}


	/**
	 * Frames all recommended spots in Start.mSpDataList: it hides the POI mark by moving it to
	 * 180,180, resets rotation, centres on the bounding box and picks a scale from the box
	 * diagonal. For example, a 3000 m diagonal is under 4000, so the scale is set to 10*1000.
	 * Nothing happens when the list is null.
	 */
	public void showFullSpData(){
		if(Start.getInstance().mSpDataList != null){
			
			mMapView.setPOIMarkLL(180, 180);
			Start.getInstance().setRotation(0);
			double MinLon =10000,MinLat =10000,MaxLon = -1000,MaxLat = -1000;
			
			for (Object oNameDbPt : Start.getInstance().mSpDataList) {
				CommendFeatureSpotData t = (CommendFeatureSpotData) oNameDbPt;
				if (t.dLon < MinLon) {
					MinLon = t.dLon;
				}
				if (t.dLat < MinLat) {
					MinLat = t.dLat;
				}
				if (t.dLon > MaxLon) {
					MaxLon = t.dLon;
				}
				if (t.dLat > MaxLat) {
					MaxLat = t.dLat;
				}
			}
			
			LonLat pos = new LonLat((MinLon + MaxLon) / 2, (MinLat + MaxLat) / 2);
			Start.getInstance().setMapCenter(pos);
			
			LonLat posA = new LonLat(MinLon, MinLat);
			LonLat posB = new LonLat(MaxLon, MaxLat);
			
			// The thresholds double from 500 m up to 256000 m, and a wider spread selects a
			// smaller setScale value.
			double distance = Start.getInstance().getDistance(posA, posB);
			if (distance < 500) distance = 100*1000;
			else if (distance < 1000) distance = 50*1000;
			else if (distance < 2000) distance = 25*1000;
			else if (distance < 4000) distance = 10*1000;
			else if (distance < 8000) distance = 5*1000;
			else if (distance < 16000) distance = 2500;
			else if (distance < 32000) distance = 1000;
			else if (distance < 64000) distance = 500;
			else if (distance < 128000) distance = 250;
			else if (distance < 256000) distance = 125;
			else distance = 50;
			Start.getInstance().setScale(distance);
			mScale.setText(Start.getInstance().getScaleString());
			
		}

	}
		
	/**
	 * Centres on the bounding box of the planned destinations, then tries scales from the last
	 * table entry (150*1000) toward the first. It keeps the first scale whose view extent,
	 * lower-left ld and upper-right ru, contains the whole box. If none fits, the loop ends on
	 * MAPSCALE[0], 10.
	 */
	private void showRoutePlanDests() { //地图上显示全部途经点
	   int nCount = RoutePlanDataHandle.getInstance().getDests().size();
		if (nCount > 0) {		
			ArrayList<HistoryData> dests = RoutePlanDataHandle.getInstance().getDests();
			// The first destination seeds both bounds, and the loop starts at index 1.
			double maxlon = dests.get(0).lon, minlon = maxlon;
			double maxlat = dests.get(0).lat, minlat = maxlat;

			for (int i = 1; i < nCount; i++) {
				if(dests.get(i).lon<minlon) minlon = dests.get(i).lon;
				if(dests.get(i).lat<minlat) minlat = dests.get(i).lat;
				if(dests.get(i).lon>maxlon) maxlon = dests.get(i).lon;
				if(dests.get(i).lat>maxlat) maxlat = dests.get(i).lat;
			}
			
			LonLat center = new LonLat();
			center.SetLonLat((minlon+maxlon)/2, (minlat+maxlat)/2);
			Start.getInstance().setMapCenter(center);
			
			double [] MAPSCALE ={10,50,  125, 250, 500,  1000, 2500,5000,10*1000,25*1000,50*1000,100*1000,150*1000};
			for (int i=0; i<MAPSCALE.length; i++){
				Start.getInstance().setScale(MAPSCALE[12-i]);
				LonLat ld = new LonLat(), ru = new LonLat();
				Start.getInstance().getMapViewExtent(ld, ru);
				if (ld.GetLon() <= minlon &&
					ld.GetLat() <= minlat &&
					ru.GetLon() >= maxlon &&
					ru.GetLat() >= maxlat)
				{
					break;
				}				
			}
			// Tells the map to draw the destination markers.
			mMapView.setShowRoutePlanDests(true);
		}
	}
	@Override
	protected void onResume() {
		
		if(!mIsOnMap){
			mPosProvider = PositionProvider.getInstance();
			mPosProvider.init(this, mHandler);
	
			NavPosition matchCar = mCar.getCarNavPos();
			matchCar.pos.lon = mCarll.GetLon();
			matchCar.pos.lat = mCarll.GetLat();
			matchCar.signal = 100;
			mCar.setCarNavPos(matchCar);
			updateMapView();
		}
		
		if(!mIsOnMap)
		{
			// Outside simulation and in free mode, the car returns to the preview position and
			// stays free-moving, so the map does not follow it.
			if (mPosProvider.getProviderMode() != 0 && mMapMode == 0) {
				double lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;			
				double lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
				mCar.setFreeMoving(true);
				mCarll.SetLonLat(lon, lat);

				NavPosition matchCar = mCar.getCarNavPos();
				matchCar.pos.lon = lon;
				matchCar.pos.lat = lat;
				mCar.setCarNavPos(matchCar);
				updateMapView();
			}
		}
	
	    // Only the first orientation sensor is used, at the fastest rate. registerListener's
	    // result decides whether onPause unregisters.
	    List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
	    if (sensors.size() > 0) {
	        Sensor sensor = sensors.get(0);
	        mRegisteredSensor = mSensorManager.registerListener(this, sensor,
	                SensorManager.SENSOR_DELAY_FASTEST);
	    }
		super.onResume();
		// The analytics agent is called in onResume and onPause as a pair.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		if(!mIsOnMap)	
			mPosProvider.init(this, null);
	    
	    if (mRegisteredSensor) {
	        mSensorManager.unregisterListener(this);
	        mRegisteredSensor = false;
	    }
	    
		super.onPause();
	}
	/**
	 * Looks up all views and hides the navigation info button, simulation controls and tip box.
	 * The same Car object goes to the map and the mode control view, so both see one position and
	 * heading.
	 */
	private void initUI(){
		setContentView(R.layout.activity_map);
		mMapView = (MapView)findViewById(R.id.id_mapview);
		mNaviInfoView = (NaviInfoView)findViewById(R.id.id_naviinfo);
		mLocal = (ImageButton)findViewById(R.id.btnlocal);

		mNaviinfo = (ImageButton)findViewById(R.id.btnNaviinfo);
		mNaviinfo.setVisibility(View.GONE);

		
		mZoom = (ZoomView)findViewById(R.id.id_zoomview);
		mNavimodectrlView = (NaviModeCtrlView)findViewById(R.id.id_navimodectrlview);
		mScale = (TextView)findViewById(R.id.id_map_scalebar);
		mScale.setText(Start.getInstance().getScaleString());
		mSearch = (FrameLayout)findViewById(R.id.search_ctrl);
		
		mPopVPoi = (LButton)findViewById(R.id.btn_poppoisearch);
		mSimuCtrl = (FrameLayout)findViewById(R.id.navi_simuctrl);
		mSimuCtrl.setVisibility(View.GONE);
		
		initVPoiType();
		mMapView.setCar(mCar);
		mNavimodectrlView.setCar(mCar);
		mTipInfo = (TipInfoView)findViewById(R.id.id_tipinfoview);
		mTipInfo.setVisibility(View.GONE);
		
		// Tapping the turn arrow in the navigation info opens the route info screen.
		mNaviInfoView.mTurn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onRouteInfo();
			}
		});
		
		
	}

	/**
	 * Runs on message 606 after a touch release that asks for a tip, and is skipped in NAVI_MODE.
	 * A photo favourite near the tip takes priority through showFav. Otherwise a feature spot
	 * under the tip opens its introduction, unless a route manager pick is in progress. Otherwise
	 * the nearby POIs are loaded and the first one is shown, or a toast reports that none exist.
	 * Any exception is swallowed and leaves the screen unchanged.
	 */
	private void onShowTip(){
		if (NAVI_MODE!=mMapMode && !Utils.isFastDoubleClick()) {
			try{
				mTipIndex=0;
				mTipll = mMapView.getTipLL();

				if(mTipll.IsValid() && !showFav())
				{
					CommendFeatureSpotData a =mMapView.getTipSpotPoi(mTipll);
					if(a!=null && mFromRouteMgrType == -1){
						showSpotPosInfo(a);
					}
					else{
						Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(mTipll, true);
						if (Start.getInstance().mTipPoiList.size() < 1) {
							Toast.makeText(this, "附近无道路请重新选择。", Toast.LENGTH_SHORT).show();
						} else {
							showPosInfo(mTipIndex);
						}
					}
				}
				}
			catch(Exception e){
				
			}
		}
	}
    /**
     * Opens the first favourite in the selected country with icon 8, the icon onCamera gives
     * photos, whose screen point lies within 50 pixels of the tip on both axes. For example, a tip
     * at (200,300) accepts points in x 150..250 and y 250..350. It returns true once it starts
     * ShowFavPicActivity, and false when none match or in on-map mode.
     */
    private boolean showFav(){
    	if(!mIsOnMap){
			ArrayList<FavoriteData> listFavorite = mMapView.listDrawFavorite;
			Point tipPos = new Point();
			tipPos = Start.getInstance().LL2XY(mTipll);
			int minX = tipPos.x - 50;
			int minY = tipPos.y - 50;
			int maxX = tipPos.x + 50;
			int maxY = tipPos.y + 50;
			int favcount = listFavorite.size();
			
			for(int i=0;i<favcount;i++)
			{
				FavoriteData data= (FavoriteData)listFavorite.get(i);	
				if ((data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID)==0)&&data.icon==8) {
				LonLat ll = new LonLat(data.lon, data.lat);
				Point favPos = new Point();
				favPos = Start.getInstance().LL2XY(ll);
				if (favPos.x < minX || favPos.y < minY || favPos.x > maxX || favPos.y > maxY)
				{
					continue;
				}
				// The chosen favourite is shared with the picture screen through the file handle,
				// and its eid is set to -1 first.
				FavoriteFileHandle.getInstance().editFav = data;
				data.eid =-1;
				Intent intent = new Intent(this,ShowFavPicActivity.class);
				startActivityForResult(intent, 888888888);
				return true;
				}
		    }
	    }
    	return false;
    }
	/**
	 * Called with false before each child screen is opened, and with true in onActivityResult when
	 * not in on-map mode.
	 */
	private void setActive(boolean flag) {
		PositionProvider.getInstance().setActive(flag);
	}
	/**
	 * Centres the map on the spot and keeps that centre in mCenterll, then opens the spot
	 * introduction with the spot as the "intro" extra under request code 0.
	 */
	private void showSpotPosInfo(CommendFeatureSpotData a)
	{
		if(a!=null){
			String[] spotTypes=this.getResources().getStringArray(R.array.overlay_type_names);
			
			
			a.strType.compareTo(spotTypes[4]);
			setActive(false);
			mCenterll.SetLonLat(a.dLon, a.dLat);	
			Start.getInstance().setMapCenter(mCenterll);
			Intent intent = new Intent(NaviActivity.this, FeatureSpotIntroActivity.class);
			intent.putExtra("intro", a);
			startActivityForResult(intent, 0);
		}
	}
	/**
	 * Shows the tip POI at index; an index outside the list is ignored. '*' becomes a line break,
	 * then the name is trimmed.
	 */
	private void showPosInfo(int index){
		if(index >=0 && index <Start.getInstance().mTipPoiList.size()){
			POIDescription poiData = Start.getInstance().mTipPoiList.get(index);
			mTipname = poiData.name;			
			if (mTipname.length() > 1) {
			   mTipname = mTipname.replace("*", "\n");
			}
			mTipname = mTipname.trim();
		    mTipInfo.setText(mTipname);
		}
	}
	
	
	/**
	 * Shows the search result at pos, which onActivityResult takes from the search screen's result
	 * code; out-of-range values do nothing. '*' becomes a space here.
	 */
	private void showPOIInfo(int pos){
		if(pos >=0 && pos <Start.getInstance().mPOIResult.size()){
			POIDescription poiData = Start.getInstance().mPOIResult.get(pos);
			mTipname = poiData.name;			
			if (mTipname.length() > 1) {
				mTipname = mTipname.replace("*", " ");
			}
			mTipInfo.setText(mTipname);
		}
	}
	
	public void onSearch(View v){
		// Ignored in on-map mode; double taps are filtered.
		if(!mIsOnMap){	
			if (!Utils.isFastDoubleClick()) {
				toSearch("");
			}
		}
    }
	
	public void toSearch(String strKey){
		setActive(false);
		// The current centre is saved so onActivityResult can restore it after the search screen
		// closes.
		mCenterll = Start.getInstance().getMapCenter();
		Intent intent = new Intent(NaviActivity.this, SearchActivity.class);
		intent.putExtra("keyword", strKey);
		startActivityForResult(intent, 579);
	}
	public void onSpeechinput(View v) {
		if (!Utils.isFastDoubleClick()) {
			startVoiceRecognitionActivity();
		}
	}

	/**
	 * Returns false for a null or empty name. Otherwise it returns true when the package manager
	 * has application info for it, including packages marked with GET_UNINSTALLED_PACKAGES, and
	 * false on NameNotFoundException.
	 */
	private boolean checkApkExist(Context context, String packageName) {
		boolean inst = true;
	    if (packageName == null || "".equals(packageName)){
	    		return false;
	    }
	    try
	    {
	    	context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
	    } catch(PackageManager.NameNotFoundException e) {
        	inst = false;
        }
        return inst;
    }
	
	  private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	  /**
	   * When the recognizer package is absent, the bundled installer is launched. Otherwise the
	   * recognizer starts with a free-form model, and onActivityResult sends its first match to
	   * toSearch.
	   */
	  private void startVoiceRecognitionActivity() {
		  boolean inst = checkApkExist(this, "com.google.android.voicesearch");
		  if(!inst){
			  Toast.makeText(this, "即将安装语音识别程序。", Toast.LENGTH_SHORT).show();
			  installVoiceServiceApk();
		  }
		  else {
			  Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			  intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			  intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出需要查询的名称.");
				  // 开启语音识别Activity
			  startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			  // Resets the count that brings the map back to the car, so the map does not jump
			  // while recognition runs.
			  autoBackNavi=0;
		  }
	  }
	  @SuppressLint("WorldReadableFiles")
	private void installVoiceServiceApk(){
		  Intent intent = new Intent();
		
		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  intent.setAction(android.content.Intent.ACTION_VIEW);
		  String type = "application/vnd.android.package-archive";
		  AssetManager assets = getAssets();
		  try { 
			  InputStream open = assets.open("com.google.android.voicesearch.apk");
			  open = this.getClass().getResourceAsStream("/assets/com.google.android.voicesearch.apk");
			  FileOutputStream fileOutputStream = openFileOutput("com.google.android.voicesearch.apk", MODE_WORLD_READABLE); 
			  // The stream is copied in 1024-byte chunks until read returns -1.
			  byte[] temp = new byte[1024]; 
			  int i = 0; 
			  while((i = open.read(temp))!=-1){ 
				fileOutputStream.write(temp, 0, i); 
			  } 
			  fileOutputStream.flush(); 
			  open.close(); 
			  fileOutputStream.close(); 
		  }catch (Exception e) 
           { 
        		 e.printStackTrace();  
           } 
		  File f = new File(getFilesDir().getPath()+"/com.google.android.voicesearch.apk");
		  intent.setDataAndType(Uri.fromFile(f), type); 
		  startActivity(intent); 
	  }
	/**
	 * Feeds one made-up fix straight into updateNaviMap so the navigation view is drawn before the
	 * provider reports. It uses the route start with signal 6, speed 2000 and the sensor heading.
	 * The preview position replaces the start when the start is invalid or the provider is not in
	 * simulation mode.
	 */
	private void firstSendPos(){
		NavPosition navpos = NavFrameSDK.getInstance().new NavPosition();
		navpos.pos.lon = Start.getInstance().mNavStart.pos.lon;
		navpos.pos.lat = Start.getInstance().mNavStart.pos.lat;
		LonLat pos = new LonLat(navpos.pos.lon,navpos.pos.lat);
		navpos.signal =6;
		navpos.vel = 2000;
		navpos.dir = mSensorDegree;
		if(pos.IsInvalid() || PositionProvider.getInstance().getProviderMode() != 0){
			double  lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double  lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			navpos.pos.lon = lon;
			navpos.pos.lat = lat;
		}
		updateNaviMap(navpos);
	}
	
	
	/**
	 * When the map licence for the selected country has expired, a dialog offers renewal; choosing
	 * it returns result 120 to the caller and closes this screen. Otherwise the real provider
	 * (mode 1) is restarted and the view returns to the car.
	 */
	public void onLocal(View v){
		if (!Utils.isFastDoubleClick()) { 
			if(!AccountMapList.get().isInTime(Start.getInstance().mSelectedCountryID)) { 
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("导航功能授权已过期，是否再续费？")
				.setPositiveButton("续费", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NaviActivity.this.setResult(120);
						NaviActivity.this.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {						
					}
				}).show();	
				
				return; 
			}
			mPosProvider.setProviderMode(1);
			mPosProvider.begin();
			backToNavi();
		}
	}
	
	/**
	 * Navigation layout and the first fix are used only while the licence is valid; otherwise the
	 * free layout is kept.
	 */
	void backToNavi() {
		 if(!AccountMapList.get().isInTime(Start.getInstance().mSelectedCountryID)) { 
			 initWnd(0);
		 } else {
			 initWnd(1);
			 firstSendPos();
		 }
	}
	/**
	 * After confirmation, ends guidance: simulation stops, the route, start, destinations and
	 * metro data are cleared, the path flag is reset and the free layout returns.
	 */
	public void onOverNavi(View v){
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.dlg_title))
		.setMessage("是否结束本次导航？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				mSimuCtrl.setVisibility(View.GONE);					
				mPosProvider.setProviderMode(1);
				mPosProvider.begin();
				Start.getInstance().clearRoute();
				Start.getInstance().clearNavStart();
				MetroCenter.G().clear();
			    Start.getInstance().mNavDest = null;
			    Start.getInstance().setHavePath(false);
				initWnd(0);	
			}
		})
		.setNegativeButton("取消",null).show();	
		
		
	}

	public void onStopSimu(View v){
		overSimu();
	}
	/**
	 * setSimuStep(true) returns the new simulation step; steps 2, 4 and 8 have their own button
	 * image, and any other value uses the first image.
	 */
	public void onSimuAdd(View v){
		ImageButton btnSimuadd = (ImageButton) findViewById(R.id.btnSimuAdd);
		int index = mPosProvider.setSimuStep(true);
		switch (index) {
		case 2:
			btnSimuadd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add2));
			break;
		case 4:
			btnSimuadd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add3));
			break;
		case 8:
			btnSimuadd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add4));
			break;
		default:
			btnSimuadd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add1));
			break;
		}
	}
	/**
	 * Starts simulation (provider mode 0) only when a path exists, resets the speed button image
	 * and shows the simulation controls.
	 */
	void beginSimu()
	{
		if(Start.getInstance().isHavePath())
		{
			mPosProvider.setProviderMode(0);
			mPosProvider.begin();
			ImageButton btnSimuadd = (ImageButton) findViewById(R.id.btnSimuAdd);
			btnSimuadd.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_add1));
			mSimuCtrl.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * onRouteInfo switches the provider back to mode 1, which ends the simulation run.
	 */
	void overSimu()
	{
		initWnd(0);				
		onRouteInfo();		
	}
	public void onZoomIn(View v){
		// Resetting autoBackNavi holds off the automatic return to the car after a manual zoom.
		autoBackNavi = 0;
		Start.getInstance().onZoomIn();
		// In navigation the car is re-pinned to its screen point after the scale change, so it
		// does not drift off screen.
		if (mMapMode == NAVI_MODE){
			Start.getInstance().setPosition(mCar.getCarPos(), mCarll);
		}
		updateMapView();
		
	}
	public void onZoomOut(View v){
		autoBackNavi = 0;
		Start.getInstance().onZoomOut();
		if (mMapMode == NAVI_MODE){
			Start.getInstance().setPosition(mCar.getCarPos(), mCarll);
		}		
		updateMapView();
	}
	public void onRouteplan(View v){
		if (!Utils.isFastDoubleClick()) {
		setActive(false);
		mCenterll = Start.getInstance().getMapCenter();
		RoutePlanActivity.launch(NaviActivity.this, 1);
		}
	}
	/**
	 * Set by beginRoute when the car route had to be recalculated without turn limits, and passed
	 * to the route info screen.
	 */
	private boolean noTurnLimitMode = false;
	/**
	 * Stops any simulation and hides its controls before opening route info with request code 115.
	 */
	public void onRouteInfo(){
		mSimuCtrl.setVisibility(View.GONE);			
		mPosProvider.setProviderMode(1);
		mPosProvider.begin();
		setActive(false);
		Intent intent = new Intent(NaviActivity.this, NewRouteInfoActivity.class);
		intent.putExtra("noTurnLimit",noTurnLimitMode);
		startActivityForResult(intent, 115);
	}

	public void onSearcharound(View v){
		if(!Utils.isFastDoubleClick()){
			// In on-map mode, unless opened from favourites, the request is handed back to the
			// caller as result 113.
			if(mIsOnMap && !fromfav_){
				setResult(113);
				finish();
			}
			else{
				searchArround();
			}
		}
    }
	public void searchArround(){
		setActive(false);
		mCenterll = Start.getInstance().getMapCenter();
		Intent intent = new Intent(NaviActivity.this, SearchAroundActivity.class);
		startActivityForResult(intent,579);
	}
	private BtnAdapter adapterVPoiType;

	public final int MOVING_MODE = 0;
	public final int NAVI_MODE =1;
	
	private ArrayList<VPOIOneView> mVPOIViewsList;
	private ViewPager mVPOIViewPager;
	private GridView mVPoiTypeGridView;
	/**
	 * Stores the chosen type, shows the progress view and sets mIsRouting so touches are ignored.
	 * A worker thread then passes the map an array of 8 flags with only that type set, and posts
	 * 1100 so finishSearchspot runs on the main thread.
	 */
	private void onTypeClick(final int index) {
		spotIndex=index;
		mTipInfo.setVisibility(View.GONE);
		findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
		mIsRouting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] spotIndexs = new int[8];
				spotIndexs[spotIndex] = 1; 
				mMapView.setSpotTypeIndex(spotIndexs);

				mHandler.sendEmptyMessage(1100);

			}
		}).start();
	}

	/**
	 * 搜索热点完成后
	 */
	public void finishSearchspot() {
		initVPoiViewPager();
		mHandler.sendEmptyMessage(603);
		mIsRouting = false;
		if (spotIndex == 6 && (MapLayer.mShowspotlist == null || MapLayer.mShowspotlist.size() < 1)) {
			Toast.makeText(NaviActivity.this, "您还未下载过热点数据，请先到“旅游攻略—最新热点”页面下载",
					Toast.LENGTH_SHORT).show();
		}
		findViewById(R.id.progress_large).setVisibility(View.GONE);
	}
	
	public void onNaviback(View v){
		finish();
	}
	public void onNavirecord(View v){
		if (!Utils.isFastDoubleClick()){
		}
	}
	/**
	 * 弹出vpoi
	 */
	boolean isShowingVPoi = false;
	
	/**
	 * Each tap toggles the spot panel. Opening it selects type 1 and loads its spots at once.
	 */
	public void onPopVPoi(View v) {
			if (!Utils.isFastDoubleClick()) {
				isShowingVPoi = !isShowingVPoi;
				if (isShowingVPoi) {
					findViewById(R.id.ctrl_poppoisearch).setVisibility(View.VISIBLE);
					adapterVPoiType.setSelectPos(1);
					adapterVPoiType.notifyDataSetChanged();
					onTypeClick(1);
				} else {
					findViewById(R.id.ctrl_poppoisearch).setVisibility(View.GONE);
				}
			}
	}
	
	/**
	 * 初始化vpoi viewpager
	 */
	private void initVPoiViewPager() {
		if (mVPOIViewPager == null) {
			mVPOIViewPager = (ViewPager) findViewById(R.id.vpoi_view);
			mVPOIViewsList = new ArrayList<VPOIOneView>();
		}
		mVPOIViewsList.clear();
		if (MapLayer.mShowspotlist != null) {
			int size = MapLayer.mShowspotlist.size();
			for (int i = 0; i < size && i < 1000; i++) {
				if (i + 1 >= size) {
					break;
				}
				CommendFeatureSpotData data1 = MapLayer.mShowspotlist.get(i);
				CommendFeatureSpotData data2 = MapLayer.mShowspotlist.get(++i);
				VPOIOneView v = new VPOIOneView(this, mHandler, data1, data2);
				mVPOIViewsList.add(v);
			}
		}
		mVPOIViewPager.setAdapter(new VPOIPagerAdapter(mVPOIViewsList));
	}

	boolean isShowMaptools = false;

	/**
	 * 初始化vpoi类型选择控件
	 */
	private void initVPoiType() {
		mVPoiTypeGridView       = (GridView) findViewById(R.id.vpoitype_gridview);
		mVPoiTypeGridView.setNumColumns(7);
		mVPoiTypeGridView.setGravity(Gravity.CENTER);
		mVPoiTypeGridView.setVerticalSpacing(1);
		mVPoiTypeGridView.setHorizontalSpacing(1);
		mVPoiTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onVPoiTypeSelected(position);
			}
		});

		if (adapterVPoiType == null) {
			adapterVPoiType = new BtnAdapter(this);
			mVPoiTypeGridView.setAdapter(adapterVPoiType);
			adapterVPoiType.add(R.drawable.mappoitype_icon01_u,
					R.drawable.mappoitype_icon01_d);
			adapterVPoiType.add(R.drawable.mappoitype_icon03_u,
					R.drawable.mappoitype_icon03_d);
			adapterVPoiType.add(R.drawable.mappoitype_icon04_u,
					R.drawable.mappoitype_icon04_d);
			adapterVPoiType.add(R.drawable.mappoitype_icon07_u,
					R.drawable.mappoitype_icon07_d);
			adapterVPoiType.add(R.drawable.mappoitype_icon02_u,
					R.drawable.mappoitype_icon02_d);
			adapterVPoiType.add(R.drawable.mappoitype_icon08_u,
					R.drawable.mappoitype_icon08_d);
			adapterVPoiType.add(R.drawable.mappoitype_icon06_u,
					R.drawable.mappoitype_icon06_d);
		}
		findViewById(R.id.ctrl_poppoisearch).setVisibility(View.GONE);
		
	}

	/**
	 * Starts at 1, the type onPopVPoi selects.
	 */
	int spotIndex = 1;
	protected void onVPoiTypeSelected(int position) {
		adapterVPoiType.setSelectPos(position);
		adapterVPoiType.notifyDataSetChanged();
		onTypeClick(position);
	}
	
	public void onBack(View v){
		if(!Utils.isFastDoubleClick()){
			finish();
		}
	}

	
	/**
	 * In on-map mode every tool view is hidden. Otherwise isShowMaptools chooses between the open
	 * tool panel and the pop button. The recording time is the number of recorded points treated
	 * as seconds; for example, 3725 points gives 1 h, 2 min, 5 s, shown as 01:02:05.
	 */
	private void showMaptools(boolean isOnMap){
		if (isOnMap){
			findViewById(R.id.id_popmaptools).setVisibility(View.GONE);
			findViewById(R.id.id_closemaptools).setVisibility(View.GONE);
			findViewById(R.id.id_maptools_ctrl).setVisibility(View.GONE);
			findViewById(R.id.id_traceloging).setVisibility(View.GONE);
			return;
		}
		if(isShowMaptools){
		
			findViewById(R.id.id_popmaptools).setVisibility(View.GONE);
			findViewById(R.id.id_maptools_ctrl).setVisibility(View.VISIBLE);
			LButton recBtn = (LButton) findViewById(R.id.id_maptools_recstart);
			TextView recTv = (TextView) findViewById(R.id.tv_recstart);
			if(TraceHandle.getInstance().isTracelog) {
				if(TraceHandle.getInstance().thisData==null){
					recTv.setText("00:00:00");
				} else {
					int ztime = TraceHandle.getInstance().thisData.size();
					int h = ztime / 3600;
					int m = (ztime - h*3600) / 60;
				    int s = ztime - (h*3600) - (m*60);
				    String strXtime = String.format("%02d:%02d:%02d",h, m, s);
					recTv.setText(strXtime);
				}
				recBtn.setBackgroundResource(R.drawable.map_rec_end);
			}
			else {
				recTv.setText("记录轨迹");
				recBtn.setBackgroundResource(R.drawable.map_rec_start);
			}
			LButton dnBtn = (LButton) findViewById(R.id.id_maptools_daynight);
			TextView dnTv = (TextView) findViewById(R.id.tv_daynight);
			if(Start.getInstance().mMapDNState==0) {
				dnBtn.setBackgroundResource(R.drawable.map_day);
				dnTv.setText("日间模式");
			} else {
				dnBtn.setBackgroundResource(R.drawable.map_night);
				dnTv.setText("夜间模式");
			}
		}
		else{
			findViewById(R.id.id_popmaptools).setVisibility(View.VISIBLE);
			findViewById(R.id.id_closemaptools).setVisibility(View.GONE);
			findViewById(R.id.id_maptools_ctrl).setVisibility(View.GONE);
			
		}
	}
	/**
	 * Runs every second through message 608. It shows the recording badge and elapsed time while a
	 * trace is being recorded, and hides the badge and zeroes the time otherwise.
	 */
	void updateTracelog()
	{
		TextView recTv = (TextView) findViewById(R.id.tv_recstart);
		TextView rec2Tv = (TextView) findViewById(R.id.tv_recstart2);
		if(TraceHandle.getInstance().isTracelog) 
		{
			findViewById(R.id.id_traceloging).setVisibility(View.VISIBLE);
			if(TraceHandle.getInstance().thisData==null){
				recTv.setText("00:00:00");
				rec2Tv.setText("00:00:00");
			} else {
				int ztime = TraceHandle.getInstance().thisData.size();
				int h = ztime / 3600;
				int m = (ztime - h*3600) / 60;
			    int s = ztime - (h*3600) - (m*60);
			    String strXtime = String.format("%02d:%02d:%02d",h, m, s);
				recTv.setText(strXtime);
				rec2Tv.setText(strXtime);
			}	
		}	
		else
		{
			rec2Tv.setText("00:00:00");
			findViewById(R.id.id_traceloging).setVisibility(View.GONE);
		}
	}
	/**
	 * Toggles trace recording. Stopping saves the current trace; starting is refused with a toast
	 * when GPS is off. The tool panel is closed afterwards.
	 */
	public void onRecstart(View v){
		if(!Utils.isFastDoubleClick()){
			if(TraceHandle.getInstance().isTracelog) {
				TraceHandle.getInstance().saveThis(true);
				TraceHandle.getInstance().isTracelog=false;
				Toast.makeText(this, "已保存轨迹。", Toast.LENGTH_SHORT).show();
			}
			else {
				if(!GPSProvider.getInstance().isGPSEnabled())
				{
					Toast.makeText(this, "请开启GPS。", Toast.LENGTH_SHORT).show();
					return;
				}
				TraceHandle.getInstance().isTracelog=true;
				Toast.makeText(this, "已开始记录轨迹。", Toast.LENGTH_SHORT).show();
			}
			isShowMaptools=false;
			showMaptools(mIsOnMap);
		}
		
	}
	/**
	 * The photo favourite being prepared; it is filled before the camera opens and completed in
	 * onActivityResult for request 888.
	 */
	FavoriteData mCameraiData;
	/**
	 * Builds a photo favourite at the preview position, named by its float longitude and latitude
	 * and marked with icon 8. The picture path in DCIM joins lon*10000, lat*10000 and the time in
	 * milliseconds; for example, lon 116.39741 gives 1163974. The camera writes to that file
	 * through EXTRA_OUTPUT.
	 */
	public void onCamera(View v){
		if(!Utils.isFastDoubleClick()){
		
			isShowMaptools=false;
			showMaptools(mIsOnMap);
			
			mCameraiData = new FavoriteData();
			mCameraiData.revert();
			mCameraiData.lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			mCameraiData.lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			
			String name=(float)mCameraiData.lon+" "+(float)mCameraiData.lat;
			mCameraiData.setName(name);
			mCameraiData.setCurrentTimeMillis(System.currentTimeMillis());
			
			mCameraiData.countryID=Start.getInstance().mSelectedCountryID;
			
			mCameraiData.setIcon(8);
			String picName=((int)(mCameraiData.lon*10000))+"_"+((int)(mCameraiData.lat*10000))
						+"_"+mCameraiData.currentTimeMillis+".jpg";
			String path =Environment.getExternalStorageDirectory().toString()+"/DCIM/";
			File f = new File(path);
			if (!f.exists()){
					f.mkdir();
			}
			mCameraiData.strExInfo=path+picName;
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri destinationUri = Uri.fromFile(new File(mCameraiData.strExInfo));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, destinationUri);
			startActivityForResult(intent, 888);
		}
	}
	
	public void onDaynight(View v) {
		if(!Utils.isFastDoubleClick()){
			// Day/night state 1 switches to 0, and any other value switches to 1.
			if(Start.getInstance().mMapDNState==1) {
				Start.getInstance().setDNMode(0);
			} else {
				Start.getInstance().setDNMode(1);
			}
			isShowMaptools=false;
			showMaptools(mIsOnMap);
			updateMapView();
		}			
	}
	
	public void onPopMaptools(View v){
		if (!Utils.isFastDoubleClick()) {
			mTipInfo.setVisibility(View.GONE);
			isShowMaptools=true;
			showMaptools(mIsOnMap);
		}
	}
	public void onCloseMaptools(View v){
		if(!Utils.isFastDoubleClick()){
			isShowMaptools=false;
			showMaptools(mIsOnMap);
		}
	}
	/**
	 * 导览模式控制
	 * @param v
	 */
	public void onCompass(View v){
		// After the mode control changes the view mode, the car is re-pinned to its screen point
		// and the map redrawn.
		if(!Utils.isFastDoubleClick()){
			mNavimodectrlView.change();
			Start.getInstance().setPosition(mCar.getCarPos(), mCar.getCarLL());
			updateMapView();
		}
	}
	public void on2D(View v){
		if(!Utils.isFastDoubleClick()){
			mNavimodectrlView.changeNavimode(2);//2D
			Start.getInstance().setPosition(mCar.getCarPos(), mCar.getCarLL());
			updateMapView();
		}
	
	}
	
	public void on3D(View v){
		if(!Utils.isFastDoubleClick()){
			mNavimodectrlView.changeNavimode(2);//2D 3d临时使用2d替代
			Start.getInstance().setPosition(mCar.getCarPos(), mCar.getCarLL());
			updateMapView();
		}
	}
	
	/**
	 * Mode 0 of the mode control view is selected here.
	 */
	public void onNorth(View v){
		if(!Utils.isFastDoubleClick()){
			mNavimodectrlView.changeNavimode(0);
			Start.getInstance().setPosition(mCar.getCarPos(), mCar.getCarLL());
			updateMapView();
		}
	}
	public void onNaviinfo(View v){
		if(!Utils.isFastDoubleClick()){
			onRouteInfo();
		}
	}
	/**
	 * Plans a car route from the current position to the tip point. The start is cleared so
	 * beginRoute fills it in. In on-map mode the caller gets result 106 and does the routing;
	 * otherwise message 602 routes here.
	 */
	public void onTipcar(View v){
		if(!Utils.isFastDoubleClick()){
		   if(mTipll == null || !mTipll.IsValid()) return;	
			Start.getInstance().setCarRouteOption();	
			Start.getInstance().mNavDest = new NavFrameSDK.NavDest[1];
			Start.getInstance().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
			Start.getInstance().mNavDest[0].pos.lon = mTipll.GetLon();
			Start.getInstance().mNavDest[0].pos.lat = mTipll.GetLat();
			Start.getInstance().mNavDest[0].name = mTipname;
			Start.getInstance().mNavDest[0].eid = 0;
			Start.getInstance().clearNavStart();
			if(mIsOnMap)
			{
				setResult(106);
				finish();
			}
			else {
				mHandler.sendEmptyMessage(602);
			}
		}
    }
	/**
	 * Writes the tip point into the route plan according to mFromRouteMgrType; type 2 needs a
	 * destination index of 0 or more. Result 107 is returned and the screen closes in every case.
	 */
	private void ChangeRouteMgrData() {
		HistoryData newdata = new HistoryData();
		newdata.lon = mTipll.GetLon();
		newdata.lat = mTipll.GetLat();
		newdata.name = mTipname;
		if(1 == mFromRouteMgrType) {
			RoutePlanDataHandle.getInstance().setStart(newdata);
		}
		else if (2 ==  mFromRouteMgrType && mFromRouteMgrDestIndex >=0) {
			RoutePlanDataHandle.getInstance().changeDest(newdata, mFromRouteMgrDestIndex);
		}
		else if (3 == mFromRouteMgrType) {
			RoutePlanDataHandle.getInstance().addDest(newdata);
		}
		setResult(107);
		finish();
	}
	
	/**
	 * If a feature spot near the tip has the same name or alternative name, its introduction
	 * opens. Otherwise the nearby POIs are reloaded and PoiInfoActivity opens with request 114. In
	 * route manager mode the tip is committed instead.
	 */
	public void onTipname(View v){
		if(!Utils.isFastDoubleClick()){
			if (mFromRouteMgrType == -1){
				mCenterll = Start.getInstance().getMapCenter();
				//spotlist查询
				CommendFeatureSpotList.getInstance().loadByLonlatfortip(mTipll.GetLon(),mTipll.GetLat());
				ArrayList<CommendFeatureSpotData> potlist=CommendFeatureSpotList.getInstance().mItemDatastip;
				if(potlist!=null&&potlist.size()>0){
					for(CommendFeatureSpotData item:potlist){
						if(item.strName.compareTo(mTipname)==0||item.strZName.compareTo(mTipname)==0){
							showSpotPosInfo(item);
							return;
						}
					}
				}
				setActive(false);
				autoBackNavi=0;
				Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(mTipll, false);
				Intent intent = new Intent(NaviActivity.this, PoiInfoActivity.class);
				intent.putExtra("tipname",mTipname);
				startActivityForResult(intent, 114);
			}
			else {
				ChangeRouteMgrData();
			}
		}
	}

	/**
	 * Same flow as onTipcar, with route options that avoid highways and tolls, ignore turn limits
	 * and do not prefer the fastest route, but allow ferries.
	 */
	public void onTipman(View v){
		if(!Utils.isFastDoubleClick()){
			if(mTipll == null || !mTipll.IsValid()) return;	
			RouteOption routeOption = NavFrameSDK.getInstance().new RouteOption();
			routeOption.bFastest=false;
			routeOption.bHighway=false;
			routeOption.bToll=false;
			routeOption.bTurnLimit=false;
			routeOption.bFerry=true;
			Start.getInstance().setRouteOption(routeOption);		
			Start.getInstance().mNavDest = new NavFrameSDK.NavDest[1];
			Start.getInstance().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
			Start.getInstance().mNavDest[0].pos.lon = mTipll.GetLon();
			Start.getInstance().mNavDest[0].pos.lat = mTipll.GetLat();
			Start.getInstance().mNavDest[0].name = mTipname;
			Start.getInstance().mNavDest[0].eid = 0;
			Start.getInstance().clearNavStart();
			if(mIsOnMap)
			{
				setResult(106);
				finish();
			}
			else {
				mHandler.sendEmptyMessage(602);
			}
		}
    }
	/**
	 * 更新mapview
	 */
	private void updateMapView(){
		mMapView.invalidate();
		finishUpdatedMapView();
	    mZoom.updateState();
	}
	
	/**
	 * 完成刷新mapview
	 */
	private void finishUpdatedMapView() {
		mScale.setText(Start.getInstance().getScaleString());
	}
	
/**
 * The current tip point; seeded from the preview, replaced by the map's tip in onShowTip and read
 * when routing to it.
 */
LonLat mTipll = new LonLat();
private int mTipIndex = 0;
private String mTipname = "";

QueryTypeBean.onQTItemClickListener onQTClick = new QueryTypeBean.onQTItemClickListener() {
	

	@Override
	public void onClick(View v, int id) {

		onTypeClick(id);
	}
	
};
/**
 * Also set to -1 by onFinishRoute just before initWnd(1).
 */
private int mMapMode = -1;
/**
 * Result of the last route call: 0 is success, and -1 means routing did not run, which
 * onFinishRoute reports as a failure.
 */
private int mRouteEcode = -1;
/**
 * While true, touches are consumed unhandled and updateNaviMap only updates the heading.
 */
private boolean mIsRouting = false;

/**
 * Outside simulation, a touch down drops to the free layout, and release asks for a tip and
 * refreshes the spot panel. During simulation the layout stays, but a drag or tip release frees
 * the car from the view and clears rotation; updateNaviMap re-locks it after a few updates. Each
 * touch resets autoBackNavi.
 */
public boolean onTouchEvent(MotionEvent event) {
	autoBackNavi=0;
	if(mIsRouting )
		return true;

	mTipInfo.setVisibility(View.GONE);
	if(mPosProvider.getProviderMode() != 0){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			initWnd(0);
		}		
		mMapView.onMouseEvent(event);
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(mMapView.needTip){
				mHandler.sendEmptyMessage(606);
			}
			if(isShowingVPoi){
				onVPoiTypeSelected(spotIndex);
			}
			updateMapView();
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			updateMapView();
		}
		return super.onTouchEvent(event);
	}
	

	mMapView.onMouseEvent(event);
	if(event.getAction() == MotionEvent.ACTION_UP){
		if(mMapView.needTip){
			autoBackNavi=0;
			mCar.setFreeMoving(true);
			Start.getInstance().setRotation(0);
		}
		updateMapView();
	}else if(event.getAction() == MotionEvent.ACTION_MOVE){
		mCar.setFreeMoving(true);	
		Start.getInstance().setRotation(0);
		autoBackNavi=0;
		updateMapView();			
	}
	
	return super.onTouchEvent(event);
}

/**
 * Mode 0 stops any running simulation outside on-map mode, resets the car to the preview and shows
 * the browsing controls, which on-map mode swaps for a back bar. NAVI_MODE locks the car to the
 * view, sets scale 100000 and hides the browsing controls; with a path, search is hidden and the
 * mode control is moved down 150 pixels.
 */
private void initWnd(int mapMode){
	mMapMode = mapMode;
	if(mapMode == 0){
		mSimuCtrl.setVisibility(View.GONE);
		if(mPosProvider.getProviderMode() == 0 && !mIsOnMap){
			double  lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double  lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			mCarll.SetLonLat(lon, lat);

			NavPosition matchCar = mCar.getCarNavPos();
			matchCar.pos.lon = lon;
			matchCar.pos.lat = lat;
			matchCar.signal = 100;
			mCar.setCarNavPos(matchCar);
			mPosProvider.setProviderMode(1);
			mPosProvider.begin();
		}
		
		mNaviInfoView.setVisibility(View.GONE);
		mLocal.setVisibility(View.VISIBLE);
		mSearch.setVisibility(View.VISIBLE);
		mPopVPoi.setVisibility(View.VISIBLE);
		Start.getInstance().setRotation(0);
		Start.getInstance().setMapViewMode(0);
		mCar.setFreeMoving(true);
		FrameLayout backctrl = (FrameLayout) findViewById(R.id.onmap_back_ctrl);
		backctrl.setVisibility(View.GONE);
		if(mIsOnMap)
		{
			mLocal.setVisibility(View.GONE);
			mSearch.setVisibility(View.GONE);
			mNaviinfo.setVisibility(View.GONE);
			backctrl.setVisibility(View.VISIBLE);
			mPopVPoi.setVisibility(View.GONE);
		}
		showMaptools(mIsOnMap);
		mNavimodectrlView.setPadding(0, 0, 0, 0);
	}else if(NAVI_MODE == mapMode){
		mCar.setFreeMoving(false);
		mPopVPoi.setVisibility(View.GONE);
		mNaviInfoView.setVisibility(View.VISIBLE);
		mLocal.setVisibility(View.GONE);
		mTipInfo.setVisibility(View.GONE);
		Start.getInstance().setScale(100000);
		mZoom.updateState(0);
		if(Start.getInstance().isHavePath()){
			mSearch.setVisibility(View.GONE);
		}
		isShowingVPoi = false;
		findViewById(R.id.ctrl_poppoisearch).setVisibility(View.GONE);
		if(Start.getInstance().isHavePath())
			mNavimodectrlView.setPadding(0, 150, 0, 0);
		mNavimodectrlView.show();
	}
}

/**
 * The order matters. The photo result is handled first, and 120 is passed up. Voice, 113 and
 * favourite-picture results come next, and the last two return early. Every result except 108
 * restores the saved centre at scale 100000. Then the result code picks a branch; unmatched
 * results from requests other than 579 go back to the car.
 */
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	{
		if(!mIsOnMap){
			setActive(true);
		}
		if(requestCode == 888 && resultCode == RESULT_OK){
			// The photo is only kept if the camera wrote the file. It is broadcast to the media
			// scanner and named after the nearest POI when one exists.
			if(mCameraiData!=null &&mCameraiData.strExInfo.length()>2){
				File f1 = new File(mCameraiData.strExInfo) ;
				if(f1.exists()){
					Uri localUri = Uri.fromFile(f1);
					Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
				    sendBroadcast(localIntent);
					ArrayList<NavFrameSDK.POIDescription> poiList =Start.getInstance().getNearPoi(mCameraiData.getLl(), true);
					if(poiList.size()>0){
						mCameraiData.name = poiList.get(0).name; 	
					}
					// The heading is folded into 0..360; for example, a sensor value of -1 becomes
					// 359.
					mCameraiData.sound=(int)mSensorDegree;
					if(mCameraiData.sound<0) mCameraiData.sound+=360;
					if(mCameraiData.sound>360) mCameraiData.sound-=360;
					FavoriteFileHandle.getInstance().add(mCameraiData);
					FavoriteFileHandle.getInstance().save();
					mCameraiData=null;
					Toast.makeText(this, "已保存到我的收藏。", Toast.LENGTH_SHORT).show();
				}
	    	}
		}
		
		if(resultCode==120){
			setResult(120);
			finish();
		}
		else{
			if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
				// Only the first recognition match is searched.
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);            
				// 取得语音的字符
				if(matches.size()>0)
					toSearch(matches.get(0));
			}
			if (resultCode == 113) {
				if(!mIsOnMap || fromfav_){
					searchArround();
					return;
				}
				else{
					setResult(resultCode);
					finish();
				}
			}
			
			if(requestCode == 888888888){
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			
			if(resultCode!=108){
				Start.getInstance().setMapCenter(mCenterll);
				Start.getInstance().setScale(100000);
				updateMapView();
			}
			if(resultCode==105){
				if(requestCode == 115 || requestCode ==114){

				}else{
					mTipInfo.setVisibility(View.GONE);		
					initWnd(0);
				}
			}else if(resultCode==112){	
				
				if(mIsOnMap)
				{
					setResult(resultCode);
					finish();
				}else{
					mSimuCtrl.setVisibility(View.GONE);		
					mPosProvider.setProviderMode(1);
					mPosProvider.begin();
					Start.getInstance().clearRoute();
					Start.getInstance().clearNavStart();
					Start.getInstance().mNavDest = null;
					Start.getInstance().setHavePath(false);	
					initWnd(0);
				}
			}else if(resultCode==106){
				if(mIsOnMap)
				{
					setResult(resultCode);
					finish();
				}else{
					DoNaviToDest();
				}
			}else if(resultCode==108){
				if(mIsOnMap)
				{
					setResult(resultCode);
					finish();
				}else{
					beginSimu();
					backToNavi();
				}
			}else if(resultCode==109){
				if(mIsOnMap)
				{
					setResult(resultCode);
					finish();
				}else{
					// If a route start is set and the preview position equals the last
					// destination, arrival is announced and the route is cleared. Guidance then
					// resumes on the real provider.
					if(Start.getInstance().mNavStart.pos.lon != 0){
						double  lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
						double  lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;
						mCarll.SetLonLat(lon,lat);
					
						if(Start.getInstance().mNavDest != null && Start.getInstance().mNavDest.length >0){
						   int index = Start.getInstance().mNavDest.length-1;
						   double lon1 = Start.getInstance().mNavDest[index].pos.lon;
						   double  lat1 = Start.getInstance().mNavDest[index].pos.lat;
						   if(mCarll.IsSame(lon1, lat1)){
							   Toast.makeText(this,"已到达目的地结束导航。",Toast.LENGTH_SHORT).show();
							   Start.getInstance().clearRoute();
							   Start.getInstance().clearNavStart();
							   Start.getInstance().mNavDest = null;
							   Start.getInstance().setHavePath(false);	
						   }
						}
					}
					Start.getInstance().clearNavStart();
					mSimuCtrl.setVisibility(View.GONE);		
					backToNavi();
					mPosProvider.setProviderMode(1);
					mPosProvider.begin();
				}
			} else if (requestCode == 579)
			{
				if (mIsOnMap) {
					setResult(resultCode);
					finish();
				} else {
					// For searches, the result code is the index of the chosen result in
					// Start.mPOIResult.
					showPOIInfo(resultCode);
					updateMapView();
				}
			}else{
				if (!mIsOnMap) {
					backToNavi();
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
/**
 * Routing is always started through message 602, so onRoute runs on the main thread.
 */
private void DoNaviToDest()
{
	setActive(false);
	mHandler.sendEmptyMessage(602);
}

private ProgressDialog mPB = null;
/**
 * Shows a non-cancelable progress dialog and runs beginRoute on a worker thread, which waits 500
 * ms and posts 601. A timer reads the routing progress every 500 ms and cancels itself once
 * onFinishRoute has set mPB to null.
 */
private void onRoute(){
	mTipInfo.setVisibility(View.GONE);
	mPB = new ProgressDialog(this);
	mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	mPB.setMessage(getString(R.string.navi_routing_progress));
	mPB.setCancelable(false);
	mPB.setOnCancelListener(new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface arg0) {
		}
	});
	setActive(false);
	mPB.setMax(100);
	mPB.setProgress(0);
	mPB.show();
	mIsRouting = true;

	new Thread() {
		public void run() {
			beginRoute();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(601);

		}
	}.start();

	Timer processTimer = new Timer();
	processTimer.schedule(new TimerTask() {

		@Override
		public void run() {
			int process = Start.getInstance().getRoutingProcess();

			if (mPB != null) {
				mPB.setProgress(process);
			} else {
				cancel();
			}

		}
	}, 500, 500);


}
/**
 * Runs on the worker thread. With no destination it returns with mRouteEcode -1. When no start is
 * set (longitude 0), it uses a GPS fix if one is available, else the preview position with
 * direction -1. Every destination is added to history. If the car route fails with code 113, it is
 * retried once without turn limits.
 */
private void beginRoute(){
	mRouteEcode = -1;	
	Start.getInstance().clearRoute();
	

	if(Start.getInstance().mNavDest == null || Start.getInstance().mNavDest.length<1) return;
	mIsRouting = true;
	Start.getInstance().setHavePath(false);
	if(Start.getInstance().mNavStart.pos.lon == 0){
		NavPosition navpos = NavFrameSDK.getInstance().new NavPosition(); 
		if(mPosProvider.getGPSNumBmpPath() == 0 || !mPosProvider.getGPSData(navpos)){    			
			double  lon=SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double  lat=SystemSetFileHandle.getInstance().getSystemSet().previewLat;    		   			
			navpos.pos.lon = lon;
			navpos.pos.lat = lat;
			navpos.dir = -1;
		}
		
		Start.getInstance().mNavStart.pos = navpos.pos;
		Start.getInstance().mNavStart.pname = 0;
		Start.getInstance().mNavStart.name  ="";
		Start.getInstance().mNavStart.dir = navpos.dir;
	}

	for(int i=0;i<Start.getInstance().mNavDest.length;i++){
		HistoryData his = new HistoryData();
		his.lon=Start.getInstance().mNavDest[i].pos.lon;
		his.lat=Start.getInstance().mNavDest[i].pos.lat;
		his.name=Start.getInstance().mNavDest[i].name;

		HistoryFileHandle.getInstance().add(his);
	}

	mRouteEcode = Start.getInstance().route(Start.getInstance().mNavStart,Start.getInstance().mNavDest,null);
	noTurnLimitMode = false;
	if(mRouteEcode ==113){
		if(Start.getInstance().isCarRouteOption()){
			noTurnLimitMode = true;
			Start.getInstance().setCarRouteOptionNoLimit();
			mRouteEcode = Start.getInstance().route(Start.getInstance().mNavStart,Start.getInstance().mNavDest,null);
		}
	}
	

}
/**
 * Runs on the main thread through 601 and closes the dialog. On success it marks the path, runs
 * one turn and guidance lookup, records a simulated trace and opens route info. On failure it
 * clears the route, appends the reason for codes 110 to 112, forces the navigation layout by
 * resetting mMapMode, shows the whole path and redraws.
 */
private void onFinishRoute(){
	mIsRouting = false;
	if(mPB != null)
	{
		mPB.dismiss();
		mPB = null;
	}
	mIsRouting = false;
	
	if(mRouteEcode == 0){
		Start.getInstance().setHavePath(true);
		try {
			if(Start.getInstance().prepareTurnAndGuid()){
				NavFrameSDK.TurnInfo turnInfo = NavFrameSDK.getInstance().new TurnInfo();
				NavFrameSDK.GuideInfo guidInfo = NavFrameSDK.getInstance().new GuideInfo();
				NavFrameSDK.CLonLat pPos = NavFrameSDK.getInstance().new CLonLat();
				if(Start.getInstance().nextTurnAndGuid(turnInfo, guidInfo, pPos)){				
					String strRemainDistance = Start.getInstance().getDistanceString((int)guidInfo.remainDistance);
					strRemainDistance=strRemainDistance.replace("km", getString(R.string.lenth_km));
					strRemainDistance.replace("m", getString(R.string.lenth_m));
				}
				Start.getInstance().finishTurnAndGuid();
			}
		} catch (Exception e) {
		}
		saveTracelog();
		onRouteInfo();
	}
	else {
		Start.getInstance().clearRoute();
		Start.getInstance().mNavDest = null;
		String strErr = getString(R.string.path_calculation_fails);
		switch (mRouteEcode) {
				case 110:
					strErr += getString(R.string.route_errcode_1);
					break;
				case 111:
					strErr += getString(R.string.route_errcode_2);
					break;

				case 112:
					strErr += getString(R.string.route_errcode_3);
					break;
				default:
					break;
		}
		Start.getInstance().setHavePath(false);
		mNaviInfoView.setHavepath(false);
		mMapMode =-1;
		initWnd(1);
		Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
		setActive(true);
		Start.getInstance().showFullPath();
		mHandler.sendEmptyMessage(603);
	}
}

/**
 * Only runs when simutrace.txt exists in the run directory. It steps through the path simulation
 * and stores a trace with one point per second, a speed of 60 plus a random 0..4 and cumulative
 * distance. It stops at the first jump over 30 m between samples.
 */
private void saveTracelog(){
	try {
		File file = new File(Start.RUNDIR + "/simutrace.txt"); 
		if(!file.exists())
		return;	
		} catch (Exception e) {
			 e.printStackTrace();
		}	
	Start.getInstance().initPathSimu();
	NavFrameSDK.NavPosition navpos = NavFrameSDK.getInstance().new NavPosition();
	int i=0,random =0,aw=1;
	double altitude = 300;
	long time = System.currentTimeMillis();
	ArrayList<TracePostion> simuData = new ArrayList<TracePostion>();
	LonLat prePos=new LonLat(),nextPos=new LonLat();
	int maxD=0;
	while(Start.getInstance().getNextSimuData(navpos,1)){
		if(i%30==0){
			random =(int)(Math.random()*5);
		}
		
		// aw flips at i 0, 1000 and so on, and altitude changes by aw*random every 20 points. For
		// example, random 3 at i 0 raises 300 to 303, because aw is already -1; after point 1000
		// it starts falling.
		if(i%1000==0)
			aw=-aw;
		if(i%20==0)
			altitude-=aw*random;
		if(i==0)	
			prePos.SetLonLat(navpos.pos.lon, navpos.pos.lat);
		else	
		{
			nextPos.SetLonLat(navpos.pos.lon, navpos.pos.lat);	
			int dis=(int)Start.getInstance().getDistance(prePos, nextPos);
			if(maxD<dis)
				maxD=dis;
			if(dis>30)
				break;
			else
				prePos.SetLonLat(navpos.pos.lon, navpos.pos.lat);	
		}
		
		
		TracePostion tp = new TracePostion(navpos.pos.lon, navpos.pos.lat, 60+random, navpos.dir, 0, altitude, time+i*1000);
		int size = simuData.size();
		if(size>0){
			TracePostion tpLast = simuData.get(size-1);
			double distance = Start.getInstance().getDistance(new LonLat(tp.lon,tp.lat), new LonLat(tpLast.lon,tpLast.lat));
			tp.distance = tpLast.distance + distance;
		}
		simuData.add(tp);
		
		i++;
	}
	
	TraceHandle.getInstance().add(simuData);
}
public void alert(String str){
	Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
}
@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {
}
@Override
public void onSensorChanged(SensorEvent event) {
	if(event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
		float degree = event.values[0];
		if (Math.abs(mSensorDegree - degree) > 10) {
			mSensorDegree = degree;
			Point carPos = mCar.getCarPos();
			if ((carPos.x > 0 && carPos.x < 400) && (carPos.y > 0 && carPos.y < 800)) {
				mCar.setCarHeading(mSensorDegree);
				mMapView.invalidate();
			}
		}
	}
	
}


/**
 * Counts position updates while the view is detached from the car; more than 3 brings it back.
 * Touches, zooms and child screens reset it.
 */
int autoBackNavi = 0;
/**
 * Counts updates with signal below 20 and speed above 30. Until it reaches 10, the raw position is
 * used in place of the matched one.
 */
int carmodeCount=0;

/**
 * Main navigation step for each fix. It skips on-map mode, re-locks a detached view after a few
 * updates and, outside navigation or while routing, only updates the heading. It then matches the
 * fix to the road, speaks the guidance sentence, handles deviation and arrival, and moves, rotates
 * and redraws the map around the car.
 */
private void updateNaviMap(NavFrameSDK.NavPosition navpos)
{

	if(mIsOnMap)
		return;
	// During simulation a freed car snaps back after 4 updates.
	if(mPosProvider.getProviderMode() == 0 && mCar.isFreeMoving()){
		autoBackNavi++;
		if(autoBackNavi >3){
			mCar.setFreeMoving(false);	
		}
		return;
	}
	
	// In browsing mode with a path and no routing in progress, the navigation view returns after 4
	// updates.
	if(mMapMode == 0 && Start.getInstance().isHavePath())   
	{
		if(Start.getInstance().isHavePath()&&!mIsRouting){
			autoBackNavi++;
		}
		else 
			autoBackNavi=0;
		
		if( autoBackNavi >3){
			backToNavi();
			return;
		}
	}
	
	if(mIsRouting || mMapMode == 0){
		// 非导航状态下只按传感器方向更新车标朝向
		if(mSensorDegree > 0 && mPosProvider.getProviderMode() != 0){
			mCar.setCarHeading(mSensorDegree);
		}
		return;
	}
	
	if(navpos.signal < 20 && navpos.vel>30)
		carmodeCount++;
	
	boolean isSimu = false;
	if (mPosProvider.getProviderMode() == 0){
		isSimu = true;
	}
	else {
	   autoBackNavi = 0;
	}
	
	mScale.setText(Start.getInstance().getScaleString());
	
	mCarll.SetLonLat(navpos.pos.lon, navpos.pos.lat);

	NavPosition matchedPos = NavFrameSDK.getInstance().new NavPosition();
	NavInfo navInfo = NavFrameSDK.getInstance().new NavInfo();
	SDCurPosStates state = SDCurPosStates.SDCURPOSSTATE_NONE;
	// When moving slower than 20 outside simulation, the sensor heading replaces the fix direction
	// before matching.
	if(!isSimu && mSensorDegree > 0 && navpos.vel < 20)
		navpos.dir = mSensorDegree;
	
	try {
		state = Start.getInstance().UpdatePosition(navpos, matchedPos, navInfo);
		// A distance to the next turn above 5,000,000 makes this update be skipped entirely.
		if(navInfo.guidInfo.distanceToTurn > 5*1000*1000){
			return;
		}

		if(carmodeCount<10){
			matchedPos = navpos;
		}

		String	sentence = navInfo.sentence;

		// Sentences of 3 characters or fewer are not spoken.
		if(sentence.length() > 3){
			TtsSpeaker.getInstance().talk(sentence);
		}
	} catch (Exception e) {
		return;
	}
	if (Start.getInstance().isHavePath()) {
		if(isSimu){
			// In simulation the provider is told when under 200 of distance remains.
			if(navInfo.guidInfo.remainDistance<200&&navInfo.guidInfo.remainDistance>0)
				mPosProvider.setSimuCloseDest(true);
			else
				mPosProvider.setSimuCloseDest(false);
		}
		// A real deviation triggers a reroute and ends this update. In simulation it is treated as
		// on-route, so the matched position still applies.
		if (SDCurPosStates.SDCURPOSSTATE_DEVIATE == state) {
			if (!isSimu) {
				Start.getInstance().reroute(false);
				return;
			} else {
				state = SDCurPosStates.SDCURPOSSTATE_NONE;
			}
		} else if (SDCurPosStates.SDCURPOSSTATE_ARRIVED_DEST == state) {			
			if(isSimu)
			{
				overSimu();
				return;
			}
			else
			{
				Start.getInstance().clearRoute();
				Start.getInstance().clearNavStart();
			    Start.getInstance().mNavDest = null;
			    Start.getInstance().setHavePath(false);	
			}
		} else if (SDCurPosStates.SDCURPOSSTATE_ARRIVED_MIDDLE_DEST == state) {
			
		}
	}
	
	
	// Update Navpos
	
	if (state == SDCurPosStates.SDCURPOSSTATE_NONE) {
		mCarll.SetLonLat(matchedPos.pos.lon, matchedPos.pos.lat);
		navpos.dir = matchedPos.dir;
	} 
	if (mMapMode == NAVI_MODE){
		mNaviInfoView.setHavepath(Start.getInstance().isHavePath());
		mNaviInfoView.setNavInfo(navInfo,matchedPos);
	}
	
	// When slow, the sensor heading also turns the drawn car.
	if(!isSimu && navpos.vel < 15 && mSensorDegree > 0) {
		matchedPos.dir = mSensorDegree; 
	}
	mCar.setCarNavPos(matchedPos);
	
	// Update Direction
	double heading = 0;
	// Only car position mode 0 rotates the map with the heading; other modes keep rotation 0.
	if (mCar.getCarposMode() == 0){
		heading = matchedPos.dir;
	}
	
	Start.getInstance().setRotation(heading);
	
	// The map is positioned so the car's lon/lat stays at its fixed screen point.
	Point carPos = mCar.getCarPos();
	Start.getInstance().setPosition(carPos, mCarll);
	
	updateMapView();

	mNavimodectrlView.setCompass();
	
}
@Override
public void finish() {
	if(!mIsOnMap){
		mSimuCtrl.setVisibility(View.GONE);		
		mPosProvider.setProviderMode(1);		
	}

	TelephonyManager telManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	telManager.listen(mPhoneListener != null ? mPhoneListener : new MyPhoneStateListener(), PhoneStateListener.LISTEN_NONE);
	mMapMode=0;
	TtsSpeaker.getInstance().stopCurrentVoice();
	if(tracelogTimer != null)
	{
		tracelogTimer.cancel();
		tracelogTimer = null;
	}
	super.finish();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean ret = true;
	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&& mMapMode == NAVI_MODE)
	{
		if(mPosProvider.getProviderMode() == 0) {
			onRouteInfo();
		} else if(Start.getInstance().isHavePath()) {
			onOverNavi(null);
		} else {
			mSimuCtrl.setVisibility(View.GONE);		
			mPosProvider.setProviderMode(1);
			mPosProvider.begin();
			initWnd(0);	
		}
	} else {
		ret = super.onKeyDown(keyCode, event);
	}
	return ret;
}

	
	/**
	 * A ringing phone stops voice guidance at once. hasCalled is set when a call is taken and
	 * cleared when the line goes idle.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

		private boolean hasCalled = false;


		public MyPhoneStateListener() {

			super();
		}


		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:  
					TtsSpeaker.getInstance().stop();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:  
					hasCalled = true;
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if ( hasCalled ) {

						hasCalled = false;
					}
					break;
				default:
					break;
			}
		}
	}
}
