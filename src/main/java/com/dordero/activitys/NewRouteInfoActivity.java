/*
 * Shows a planned route as a map preview and as a list of turn rows, and lets the user switch
 * between car and walking routing, save the route, or leave with a result code for simulation or
 * navigation. onCreate places the preview car and calls initAll, which fills the start and
 * destination labels, builds the turn list from the routing engine through setTurnList, and shows
 * the full path on the map. Changing the route mode sends message 602 to mHandler, which runs
 * onRoute: a background thread re-routes while a timer updates a progress dialog. The thread then
 * sends 601, and onFinishRoute rebuilds everything through initAll. Most route, option and map
 * state is read from and written to the shared Start instance.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.TurnAdapter;
import com.dordero.model.AccountMapList;
import com.dordero.model.BaseTurn;
import com.dordero.model.HistoryData;
import com.dordero.model.LonLat;
import com.dordero.model.MetroCenter;
import com.dordero.model.MetroDB;
import com.dordero.model.MetroOne;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.SortByDistance;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.model.TurnItem;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.Car;
import com.dordero.view.MapView;
import com.dordero.view.ZoomView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewRouteInfoActivity extends BaseActivity {
	private MapView mMapView = null;
	private ZoomView mZoom = null;
	
	private FrameLayout mMapctrl=null;
	private TextView mScale = null;
	private TextView mStartT;
	private TextView mDestT;
	private ListView mRInfoListview;
	private TurnAdapter mTurnAdapter;
	private TextView mDistance;
	private TextView mAlltime;
	private List<TurnItem> mTurnList;
	protected Car mCar = new Car();
	/**
	 * One position per step returned by nextTurnAndGuid, metro steps included; onTurnPos uses it
	 * to map a tapped list row to a map centre.
	 */
	private ArrayList<LonLat> mTurnPosList = new ArrayList<LonLat>();
	
	private int startindex = 0;
	private ProgressDialog mPB = null;
	/**
	 * Set while a re-route is in flight; it keeps onRoute, onCarRoute and onWalkRoute from
	 * starting a second one.
	 */
	private boolean mIsRouting = false;
	RadioGroup mGroupRouteMethod;
	RadioButton mRadioCar;
	RadioButton mRadioWalk;

	/**
	 * Created on the main thread, so both messages run their UI work there: 601 is posted by the
	 * routing thread when it ends, and 602 is posted by the route-mode dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 601:
				onFinishRoute();
				break;
			case 602:
				onRoute();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newroute_info);

		mStartT = (TextView) findViewById(R.id.id_routeinfo_start);
		mDestT = (TextView) findViewById(R.id.id_routeinfo_dest);
		mRInfoListview = (ListView) findViewById(R.id.lv_routeinfo_list);
		mRInfoListview.setVerticalScrollBarEnabled(false);
		mDistance = (TextView) findViewById(R.id.id_routeinfo_allinfo);
		mAlltime = (TextView) findViewById(R.id.id_routeinfo_alltime);
		//图控制组件
		mMapctrl = (FrameLayout) findViewById(R.id.id_mapctrl);
		mMapView = (MapView) findViewById(R.id.id_mapview);
		mZoom = (ZoomView) findViewById(R.id.id_zoomview);
		mScale = (TextView) findViewById(R.id.id_map_scalebar);
		mScale.setText(Start.getInstance().getScaleString());
		mGroupRouteMethod = (RadioGroup)findViewById(R.id.radioGroupRouteMethod);
		mRadioCar = (RadioButton)findViewById(R.id.radioCar);
		mRadioWalk = (RadioButton)findViewById(R.id.radioWalk);
		
	    // Until a route step moves it, the preview car sits at the saved preview position, with
	    // full signal and free moving.
	    double dlon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
		double dlat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		
		NavFrameSDK.NavPosition matchCar = mCar.getCarNavPos();
		matchCar.pos.lon = dlon;
		matchCar.pos.lat = dlat;
		matchCar.signal = 100;
		mCar.setCarNavPos(matchCar);
		mCar.setFreeMoving(true);
		mMapView.setCar(mCar);
		
		// This has to run after the map view has its car, because initAll ends with
		// selectMode(true), which fits the map to the full path and redraws it.
		initAll();
		
		// When the caller passes noTurnLimit as true, a warning dialog is shown once, on top of
		// the already built route.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			boolean isLimit = bundle.getBoolean("noTurnLimit", false);
			
			if (isLimit) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("此路线部分目的地无法开车到达，请注意交通标志行驶! ")
				.setPositiveButton("确认", null).show();
			}
		}
	}
	
	private void initAll(){
		
		// initAll runs again after each re-route, so the radio buttons are synced here from the
		// current route option rather than left as the user last tapped them.
		setRouteRadio(Start.getInstance().isCarRouteOption());
		String strDest = "";
		// 显示起点
		String s = null;
		s =Start.getInstance().mNavStart.name;
		// The start label falls back in order: the stored name, then the current-position text
		// when the longitude is 0, then the first nearby POI, then "lon lat" as floats.
		if (s == null || s.length() == 0) {
			if (Start.getInstance().mNavStart.pos.lon == 0)
				s = getString(R.string.the_current_position);
			else {
				LonLat ll = new LonLat(
						Start.getInstance().mNavStart.pos.lon,
						Start.getInstance().mNavStart.pos.lat);
				// The nearby POI list is also stored on Start as mTipPoiList, so other code
				// reading that field sees this result.
				Start.getInstance().mTipPoiList =Start.getInstance().getNearPoi(ll, false);
				if (Start.getInstance().mTipPoiList.size() > 0) {
					NavFrameSDK.POIDescription poiData = Start.getInstance().mTipPoiList
							.get(0);
					s = (poiData.name);
				} else
					s = new StringBuilder().append((float) ll.GetLon())
							.append(" ").append((float) ll.GetLat()).toString();
			}
		}
		// Newlines are flattened so each label stays on one line.
		s = s.replace("\n", " ");
		mStartT.setText(s);
		// 显示终点
		if (Start.getInstance().mNavDest != null) {
			// The destination label shows only the last entry of mNavDest; when mNavDest is null
			// it stays empty.
			int index = Start.getInstance().mNavDest.length - 1;
			strDest = Start.getInstance().mNavDest[index].name;
		}
		strDest = strDest.replace("\n", " ");
		mDestT.setText(strDest);

		// The list and adapter are created once and then reused, because setTurnList clears and
		// refills the same list on every rebuild.
		if (mTurnList == null) {
			mTurnList = new ArrayList<TurnItem>();
		}
		if (mTurnAdapter == null) {
			mTurnAdapter = new TurnAdapter(this);
		}

		mTurnAdapter.setDataList(mTurnList);
		mRInfoListview.setAdapter(mTurnAdapter);
		mRInfoListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onTurnPos(position);
			}
		});
		setTurnList();
		selectMode(true);
		
		
	}
	
	private void setRouteRadio(boolean isCarRouteOption){
		if (isCarRouteOption) {
			mRadioCar.setChecked(true);
			mRadioWalk.setChecked(false);
		} else {
			mRadioCar.setChecked(false);
			mRadioWalk.setChecked(true);
		}
	}

	/**
	 * The turn list always holds one more row than mTurnPosList, the closing end row. An
	 * out-of-range tap is clamped: with 5 steps there are 6 rows, and tapping row 5 opens the map
	 * at step 4.
	 */
	protected void onTurnPos(int pos) {
		int size = mTurnPosList.size();
		if (size < 1)
			return;
		if (pos < 0)
			pos = 0;
		if (pos >= size)
			pos = size-1;
        Intent intent = new Intent(this, NaviActivity.class);
	    intent.putExtra("mapcenterlon", mTurnPosList.get(pos).GetLon());
	    intent.putExtra("mapcenterlat", mTurnPosList.get(pos).GetLat());
	    intent.putExtra("showOnmap", true);
	    startActivityForResult(intent, 3);
	}

	public void onClickedSimu(View v) {
		if (Utils.isFastDoubleClick())
			return;
		// Both this handler and onClickedNavi check the licence for the selected country first. An
		// expired licence offers renewal, which returns 120; cancelling keeps the user on this
		// screen.
		boolean bInTime = AccountMapList.get().isInTime(Start
				.getInstance().mSelectedCountryID);
		if (!bInTime) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dlg_title))
					.setMessage("导航功能授权已过期，是否再续费？")
					.setPositiveButton("续费", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(120);
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {
			// 108 tells the caller to start a simulation, 109 (in onClickedNavi) to start
			// navigation, and 105 (onBack and the back key) that the user left without either.
			setResult(108);
			finish();
		}
	}

	public void onClickedNavi(View v) {
		if (Utils.isFastDoubleClick())
			return;
		boolean bInTime = AccountMapList.get().isInTime(Start
				.getInstance().mSelectedCountryID);
		if (!bInTime) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dlg_title))
					.setMessage("导航功能授权已过期，是否再续费？")
					.setPositiveButton("续费", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(120);
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else {			
			setResult(109);
			finish();
		}
	}

	protected void showHint(String hint) {
		Toast.makeText(this, hint, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Saves the route as a plan: the start first, then every destination taken from mNavDest. A
	 * plan needs at least one destination.
	 */
	public void onSaveRoute(View v) {
		if (Utils.isFastDoubleClick())
			return;
		HistoryData hisStart = RoutePlanDataHandle.getInstance()
				.getStart();
		// A missing start, or one with longitude 0, is replaced by the current position, and that
		// start is written back to RoutePlanDataHandle.
		if (hisStart == null || hisStart.lon == 0) {
			showHint(getString(R.string.routemanager_select_curpos_start));
			hisStart = new HistoryData();
			double dlon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			double dlat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			hisStart.lon = dlon;
			hisStart.lat = dlat;
			hisStart.name = getString(R.string.the_current_position);
			// lon and lat come from the preview position, while the lat/lon pair used for the POI
			// lookup below comes from the map centre.
			hisStart.setLl(Start.getInstance().getMapCenter());
			hisStart.setName(getString(R.string.the_current_position));
			RoutePlanDataHandle.getInstance()
					.setStart(hisStart);
		}
		RoutePlanDataHandle.getInstance().setDestsfromNavDest();
		ArrayList<HistoryData> hisDests = RoutePlanDataHandle.getInstance()
				.getDests();
		int iHisCount = hisDests.size();
		if (iHisCount > 0) {
			ArrayList<HistoryData> dests = new ArrayList<HistoryData>();
			// A start still labelled as the current position is renamed after the closest nearby
			// POI, chosen by sorting with SortByDistance and taking the first.
			if(getString(R.string.the_current_position).equals(hisStart.getName()))
			{
				ArrayList<NavFrameSDK.POIDescription> pois=Start.getInstance().getNearPoi(
						hisStart.getLl(),false);
				if (pois!=null&&pois.size()>0)
				{
					Collections.sort(pois, new SortByDistance());
					NavFrameSDK.POIDescription poi=pois.get(0);
					hisStart.setName(poi.name);
					
				}
			}
			dests.add(hisStart);
			for (int i = 0; i < iHisCount; i++) {
				dests.add(hisDests.get(i));
			}

			// The plan store is loaded before addRoutePlan and closed right after, so each save
			// opens and releases it on its own.
			RoutePlanDataHandle.getInstance().load(this);
			boolean bRet = RoutePlanDataHandle.getInstance()
					.addRoutePlan(dests, null);
			RoutePlanDataHandle.getInstance().close();
			// A hint is shown only when the save succeeds; a failed save shows nothing.
			if (bRet) {
				showHint(getString(R.string.routemanagement_has_been_saved));
			}
		} else {
			showHint(getString(R.string.routemanagement_requires_at_least_one_destination));
		}
	}

	public void onZoomIn(View v) {
		Start.getInstance().onZoomIn();
		updateMapView();
	}

	public void onZoomOut(View v) {
		Start.getInstance().onZoomOut();
		updateMapView();
	}
	private void updateMapView(){
		mMapView.invalidate();
		mScale.setText(Start.getInstance().getScaleString());
	}
	
	/**
	 * Rebuilds mTurnList and mTurnPosList from the engine, then sets the total distance and time
	 * labels. Each road row pairs the icon and name of the step before it with the distance to the
	 * current step; metro steps get their own rows.
	 */
	protected void setTurnList() {
		
		// With bSimu fixed at true, only the prepareTurnAndGuid branch runs. The do-while(false)
		// lets the body run once and leave early by return.
		boolean bSimu = true;

		int totaldistance = 0;

		boolean bGotten = false;
		do {
			try {
				if (bSimu) {
					bGotten = Start.getInstance()
							.prepareTurnAndGuid();
				} else 
				{
					bGotten = Start.getInstance()
						.prepareCurTurnAndGuid() >= 0;
					if (!bGotten) 
						bGotten = Start.getInstance().prepareTurnAndGuid();
				}
				if (!bGotten)
					return;
				// Both lists and the data behind MetroCenter.G() are reset here, so a rebuild
				// after re-routing never mixes in the old route.
				startindex=0;
				int index = 0;
				int turn_id = 0;
				String strName="";
				String strCost="";
				String metroEndName="";
                
                if (mTurnList != null && !mTurnList.isEmpty())
				       mTurnList.clear();
                boolean haveMetro=false;
				mTurnPosList.clear();
				MetroCenter.G().clear();
				// The loop ends when nextTurnAndGuid returns false; finishTurnAndGuid is called
				// only after a normal end of the loop.
				while (true) {
					NavFrameSDK.TurnInfo turnInfo = NavFrameSDK.getInstance().new TurnInfo();
					NavFrameSDK.GuideInfo guidInfo = NavFrameSDK.getInstance().new GuideInfo();
					NavFrameSDK.CLonLat pPos = NavFrameSDK.getInstance().new CLonLat();
					if (!Start.getInstance().nextTurnAndGuid(
							turnInfo, guidInfo, pPos))
						break;
					LonLat turnPos = new LonLat(pPos.lon,pPos.lat);
					mTurnPosList.add(turnPos);
					// Steps with nCrossCount equal to 666 go down the metro branch. They add a row
					// with their own fromRoadName and a MetroOne entry, add nothing to
					// totaldistance, and skip index++.
					if(turnInfo.nCrossCount == 666)
					  {
						strCost = "";
						haveMetro=true;
						
						switch(turnInfo.nCircleExit)
						{
						// default falls through into case 1, so any nCircleExit value other than
						// 0, 2 or 3 gets the subway1 icon.
						default:
						case 1:
							turn_id = R.drawable.turn2_subway1;
							break;
						// The remainDistance at nCircleExit 0 is kept as mMetroLenth. It feeds the
						// total distance and the metro part of the time estimate.
						case 0:
							turn_id = R.drawable.marker_start;
							MetroCenter.G().mMetroLenth=(int)guidInfo.remainDistance;
							break;
						case 2:
							turn_id = R.drawable.turn2_subway2;
							strCost = "change";
							break;
						// The name worked out at nCircleExit 3 is kept in metroEndName, so the
						// next road row can say which exit the walk starts from.
						case 3:
							turn_id = R.drawable.marker_end;
							metroEndName=setNameforMetroEnd(guidInfo.fromRoadName);
							break;
						}
						strName=guidInfo.fromRoadName;
						BaseTurn turn = new BaseTurn(strName,turn_id,strCost);
						mTurnList.add(turn);
						MetroCenter.G().add(new MetroOne(strName,turnPos,turnInfo.nCircleExit));
						continue;
					}
					
					// The first road row is the start, or the metro-exit walk row if a metro step
					// came before it. Later, a turn_id still equal to marker_end means the metro
					// end step came right before, so that row also becomes the exit walk row.
					if (index == 0) {
						if(haveMetro)
						{
							turn_id = R.drawable.turn2_subway3;
							strName=metroEndName+"出地铁站，然后步行";
						}
						else{
						   turn_id = R.drawable.turn_start;
						   strName=getString(R.string.routeinfo_outset);
						}
					}
                    else 
					if(turn_id==R.drawable.marker_end)
                     {	
							turn_id=R.drawable.turn2_subway3;
								strName=metroEndName+"出地铁站，然后步行";
						}
					// Each road row shows the distance to the current step, and that distance is
					// added to the road total.
					strCost = Start.getInstance().getDistanceString((int) guidInfo.distanceToTurn);
					//显示各个路口间的距离
					totaldistance += (int) guidInfo.distanceToTurn;
					BaseTurn turn = new BaseTurn(strName,turn_id,strCost);
					mTurnList.add(turn);
					// The icon and name for the next road row come from this step's turn, so each
					// row describes the road entered at the step before it.
					turn_id = getListIconId(turnInfo);
					strName = turnInfo.toRoadName.replace(".", " ");
					if(strName.length() < 1)
					{
						strName = getString(R.string.routeinfo_noname);
					}
					index ++;
				} 
				// The name and icon pending from the last step are never added; modifyLastTurn
				// appends a fixed end row in their place.
				Start.getInstance().finishTurnAndGuid();
				
				modifyLastTurn();
                  				
			} catch (Exception e) {
			}
		} while (false);
		
		// This also runs when the body returned early or an exception cut the loop short, so the
		// labels reflect whatever was summed up to that point. Car road speeds are given as 80 and
		// 40 km/h, and the highway distance as 0.
		setTotal(Start.getInstance().getDistanceString(MetroCenter.G().mMetroLenth+totaldistance), getTotalTime(
				totaldistance,MetroCenter.G().mMetroLenth,0,80,40));
		
	}

	/**
	 * Builds the bracketed exit label for the metro end row. Returns "" for a null name.
	 */
	private String setNameforMetroEnd(String fromRoadName) {
		String strName="";
		if(fromRoadName!=null)
		{
			// Only text before a full-width comma is used, with the arrival wording removed.
			// Without that comma, an empty name is passed on to getExitname.
			if(fromRoadName.contains("，"))
			{
			String[] temp = fromRoadName.split("，");
			strName=temp[0].replace("到达","");
			}
			//处理地铁出口名称
			LonLat llExit=new LonLat();
			// The exit is looked up near the first destination; with no destinations, a default
			// LonLat is used.
			if(Start.getInstance().mNavDest!=null&&Start.getInstance().mNavDest.length>0)
			    llExit.SetLonLat(Start.getInstance().mNavDest[0].pos.lon, Start.getInstance().mNavDest[0].pos.lat);
			strName=MetroDB.get().getExitname(strName,llExit);
			
			// A result of length 0 or 1 is returned without brackets.
			if(strName.length()>1)
			strName="["+strName+"] ";
		}
		
		return strName;
	}

	private void setTotal(String strDist, String strTime){
		mDistance.setText("总距离:" + strDist);
		mAlltime.setText("总时间: " + strTime);
	}
	
	/**
	 * Returns the time as text such as "1 h 59 min", using integer seconds throughout.
	 */
	private String getTotalTime(int totaldist,int metroDistance,int totalhwdis,int hwspeed,int normalspeed){
		String totaltime = "";

		// Integer division: 80 km/h gives 22 m/s and 40 km/h gives 11 m/s.
		int hwMps = hwspeed * 1000 / 3600; //高速行驶速度：m/s;
		int normalMps = normalspeed * 1000 / 3600; //其它行驶速度：m/s;
	    int metroSpeed=11;
	    
        long ArrivalTime;

		// With totalhwdis 0, this is totaldist / 11: 5500 m gives 500 s.
		if(totalhwdis <= totaldist)
		{
			ArrivalTime = (long) ((totaldist - totalhwdis)/normalMps) + totalhwdis/hwMps;//total time (s)
		}
		else
		{
			ArrivalTime = totaldist/hwMps;
		}

		// For routes that are not the fastest, the speed result is replaced by totaldist / 0.8
		// seconds, so 5500 m gives 6875 s.
		if(Start.getInstance().mRouteOption.bFastest==false)
		{
		    ArrivalTime=(int) (totaldist/0.8);
		}
		// Metro distance is added at 11 m/s: 3300 m gives 300 s, so 6875 + 300 = 7175 s.
		ArrivalTime+=(long)(metroDistance/metroSpeed);
		// For 7175 s, h = 1 and m = (7175 - 3600) / 60 = 59, which gives "1 h 59 min".
		long h = ArrivalTime/3600;
		long m = (ArrivalTime-3600*h)/60;
		// At 10 hours or more, minutes are dropped, for example "12 h ". Under one hour with 0
		// minutes, the result is "1 min"; with h between 1 and 9 and 0 minutes, it is just "1 h ".
		if(h > 0)
			totaltime =  h + " " + "h ";
		if(h < 10)
		{
			if(m > 0)
			   totaltime += m + " min";
			else
			    if(h <= 0) totaltime = "1 min";
		}
		
		return totaltime;
	}
	/**
	 * Picks a list icon from the turn direction, then lets a road-category change override it.
	 * Returns 0 when nothing matches.
	 */
	private int getListIconId(NavFrameSDK.TurnInfo turnInfo) {
		int s_id = 0;
		// Marks clear turns, such as U-turns, left/right, bears, end and fork sides. Entering or
		// leaving a service road replaces the icon only when this is false; the other category
		// changes here replace it either way.
		boolean bTrueDirection = false;
		if ( turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_STRAIGHT_SAME)
		{
			s_id = R.drawable.turn2_straight;
		}
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_UTURN)  { s_id = R.drawable.turn2_uturnleft;  bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_ONLYLEFT) s_id = R.drawable.turn2_keepleft;
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_ONLYRIGHT) s_id = R.drawable.turn2_keepright;
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_LEFTBEAR)  { s_id = R.drawable.turn2_bearleft;  bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_RIGHTBEAR) { s_id = R.drawable.turn2_bearright; bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_LEFT) { s_id = R.drawable.turn2_turnleft;  bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_RIGHT) { s_id = R.drawable.turn2_turnright; bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_LEFTFRONT)  s_id = R.drawable.turn2_turnleft;
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_RIGHTFRONT) s_id = R.drawable.turn2_turnright;
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_END) { s_id = R.drawable.turn2_arriveend; bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_3FORK)  s_id = R.drawable.turn2_bif_middle;
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_3FORKONLYLEFT) { s_id = R.drawable.turn2_bif_left;   bTrueDirection = true; }
		else if (turnInfo.dirType == NavFrameSDK.TurnDirection.TURN_3FORKONLYRIGHT) { s_id = R.drawable.turn2_bif_right;  bTrueDirection = true; }
		// Entering a ramp or leaving a highway keeps the direction icon.
		if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_MAIN2AUX)    { if (!bTrueDirection) s_id = R.drawable.turn2_enterserviceroad; }
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_AUX2MAIN)  { if (!bTrueDirection) s_id = R.drawable.turn2_leaveserviceroad;}
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERRAMP)   { }
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERHWY)    s_id = R.drawable.turn2_freeway;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_EXITFERRY)   s_id = R.drawable.turn2_leaveferry;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERSERVICES)  s_id = R.drawable.turn2_enterservice;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_EXITHWY)   { }
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_TOLL)   s_id = R.drawable.turn2_toll;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERFERRY)  s_id = R.drawable.turn2_enterferry;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERTUNNEL)  s_id = R.drawable.turn2_tunnel;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_ENTERCIRCLE)  s_id = R.drawable.turn2_roundabout;
		else if (turnInfo.categoryChange == NavFrameSDK.CategoryChangeType.TURN_EXITCIRCLE)  s_id = R.drawable.turn2_roundabout;
		return s_id;
	}
	/**
	 * Appends the closing destination row, which is why the list has one more row than
	 * mTurnPosList.
	 */
	private void modifyLastTurn(){
		String strName=getString(R.string.zhongdian);
		int turn_id = R.drawable.turn_arriveend;
		BaseTurn turn = new BaseTurn(strName,turn_id,"");
		mTurnList.add(turn);
	}
	/**
	 * Tapping the mode that is already active just resets the radio; otherwise the user must
	 * confirm, and declining or cancelling puts the radio back to walk.
	 */
	public void onCarRoute(View v) {
		if (Utils.isFastDoubleClick() || mIsRouting)
			return;
		if (Start.getInstance().isCarRouteOption()) {
			setRouteRadio(true);
			return;
		}
		// The new option is set on Start before message 602 is sent, so onRoute routes with it.
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dlg_title))
			.setMessage("将按行车模式重新规划路线。")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Start.getInstance().setCarRouteOption();
					mHandler.sendEmptyMessage(602);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setRouteRadio(false);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					setRouteRadio(false);
				}
			})
			.show();
	}

	/**
	 * Mirror of onCarRoute: confirming switches to walking and re-routes, and declining restores
	 * the car radio.
	 */
	public void onWalkRoute(View v) {
		if (Utils.isFastDoubleClick() || mIsRouting)
			return;
		if (!Start.getInstance().isCarRouteOption()) {
			setRouteRadio(false);
			return;
		}
		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dlg_title))
			.setMessage("将按步行模式重新规划路线。")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Start.getInstance().setWalkRouteOption();
					mHandler.sendEmptyMessage(602);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setRouteRadio(true);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					setRouteRadio(true);
				}
			})
			.show();
	}

	/**
	 * Re-routes on a background thread and shows its progress in a dialog that the back key cannot
	 * close.
	 */
	private void onRoute() {
		if (mIsRouting)
			return;

		mPB = new ProgressDialog(this);
		mPB.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mPB.setMessage(getString(R.string.navi_routing_progress));
		mPB.setCancelable(false); // 禁用返回键
		mPB.setOnCancelListener( 
				new DialogInterface.OnCancelListener() { 
			public void onCancel(DialogInterface arg0) { 
					
		}} ); 
		
		mPB.setMax(100);
		mPB.setProgress(0);
		mPB.show();
		// The flag is set before the thread starts, so repeated 602 messages are ignored until
		// onFinishRoute clears it.
		mIsRouting = true;

		new Thread() {
			public void run() {
				// A start with longitude 0 is moved to the saved preview position before routing.
				if (Start.getInstance().mNavStart.pos.lon == 0)
				{
					Start.getInstance().mNavStart.pos.lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
					Start.getInstance().mNavStart.pos.lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
				}
				Start.getInstance().route(Start.getInstance().mNavStart, Start.getInstance().mNavDest, null);
				
				// After route returns, the thread waits 500 ms before posting 601.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(601);
			}
		}.start();

		// Every 500 ms, after a 500 ms delay, the engine's routing progress is copied into the
		// dialog. The task cancels itself once onFinishRoute has cleared mPB.
		Timer processTimer = new Timer();
		processTimer.schedule(new TimerTask() {
			public void run() {
				final int process = Start.getInstance().getRoutingProcess();
				if (NewRouteInfoActivity.this.mPB != null)
					NewRouteInfoActivity.this.mPB.setProgress(process);
				else
					this.cancel();
			}
		}, 500, 500);
	}

	private void onFinishRoute() {
		mIsRouting = false;
		if (mPB != null) {
			mPB.dismiss();
			mPB = null;
		}
		mIsRouting = false;

		// Rebuilds the labels, radio state and turn list from the new route, and re-fits the map.
		initAll();
	}

	public void onBack(View v) {
		setResult(105);
		finish();
	}

	public void onToMapmode(View v) {
		selectMode(true);
	}

	/**
	 * Map mode shows the map controls and the list-mode button, and fits the whole route. List
	 * mode shows the route-info controls and the map-mode button.
	 */
	public void selectMode(boolean bShowMap)
	{
		if (bShowMap) {
			mMapctrl.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_route_info_ctrl).setVisibility(View.GONE);
			findViewById(R.id.btn_tomapmode).setVisibility(View.GONE);
			findViewById(R.id.btn_tolistmode).setVisibility(View.VISIBLE);
			showFullPath();
		} else {
			mMapctrl.setVisibility(View.GONE);
			findViewById(R.id.btn_route_info_ctrl).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_tomapmode).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_tolistmode).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Rotation is reset to 0 before fitting the full path, so the route is shown unrotated; the
	 * scale label is then refreshed.
	 */
	void showFullPath() {
		 Start.getInstance().setRotation(0.);
		 Start.getInstance().showFullPath();
		 updateMapView();
		
	}

	public void onToListmode(View v) {
		selectMode(false);
	}
	
	/**
	 * Every touch is passed to the map view; on move and up, the map is redrawn and the scale
	 * label updated.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMapView.onMouseEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			updateMapView();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			updateMapView();
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with the same result, 105, as onBack.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(105);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The map view's buffer is reset on every exit path that goes through finish.
	 */
	@Override
	public void finish() {
		mMapView.resetBuffer();
		super.finish();
	}
	
	/**
	 * Reports the resume and pause of this screen to the Umeng analytics agent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
