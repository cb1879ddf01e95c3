/*
 * Keeps one shared navigation position and refreshes it on a timer from one of three sources: live
 * GPS, a recorded NMEA log, or steps along a simulated route. init stores the handler and context,
 * sets up the GPS provider and calls begin. begin starts a Timer whose task calls needSendpos on
 * the timer thread, then sends empty message 600 to the handler whenever a position was filled and
 * the provider is active. The source is the static mProvider, chosen by setProviderMode; begin
 * must run again for a new mode's period and setup to apply. The GPS path also records tracks, can
 * write a text log, and persists the last good position as the preview coordinates.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.model.TraceHandle;
import com.dordero.model.TracePostion;
import com.dordero.naviframe.Start;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/** Supplies navigation positions from GPS, an NMEA log or route simulation. */
public class PositionProvider {
	private static PositionProvider instance = new PositionProvider();
	Context mContext;
	private Handler mHandler = null;
	private Timer mTimer = null;
	private NavFrameSDK.NavPosition mNavpos = null;
	private static int mProvider = 1; // 0: path simulation, 1: GPS, 2: NMEA log
	public static final int PATHSIMU_PROVIDER = 0;
	public static final int GPS_PROVIDER = 1;
	public static final int NMEALOG_PROVIDER = 2;
	private GPSProvider mGpsProvider = null;
	private boolean mHaveNMEALog = false;

	boolean isFromTrace = false;

	private boolean mIsActive = true;

	/**
	 * Route simulation step, moved through 1, 2, 4 and 8 by setSimuStep. needSendpos maps it onto
	 * SIMUSPEED.
	 */
	private int mSimuStep = 4;
	private int[] SIMUSPEED = { 40, 80, 160, 300 };
	private boolean mSimuCloseDest = false;

	private FileOutputStream fos = null;

	public static PositionProvider getInstance() {
		return instance;
	}

	public void init(Context context, Handler handle) {
		mHandler = handle;
		if (mNavpos == null) {
			// On the first init only, the position starts at the saved preview coordinates, so a
			// value exists before any fix.
			mNavpos = NavFrameSDK.getInstance().new NavPosition();
			mNavpos.pos.lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			mNavpos.pos.lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
		}
		mContext = context;
		mHaveNMEALog = NMEALogProvider.getInstance().haveNMEALog();
		if (mGpsProvider == null) {

			mGpsProvider = GPSProvider.getInstance();
			mGpsProvider.initGPSProvider(mContext);

			begin();
		}else{
			// On later calls, GPS is set up again only if it is disabled and setFromTrace was
			// called earlier. begin runs in both branches.
			if(mGpsProvider != null && !mGpsProvider.isGPSEnabled() && isFromTrace)
				mGpsProvider.initGPSProvider(mContext);
			
			begin();
		}
	}
	
	public void setFromTrace(){
		isFromTrace = true;
	}

	public void setCurrentNavpos(NavFrameSDK.NavPosition navpos) {
		mNavpos = navpos;
	}

	public NavFrameSDK.NavPosition getCurrentNavpos() {
		return mNavpos;
	}

	public void setProviderMode(int nProvider) {
		// an available NMEA log takes the place of GPS
		if (mHaveNMEALog && nProvider == GPS_PROVIDER)
			mProvider = NMEALOG_PROVIDER;
		else
			mProvider = nProvider;
	}

	public int getProviderMode() {
		return mProvider;
	}

	public void begin() {
		// Cancels any running timer first, so only one task sends positions.
		end();

		// Tick period in milliseconds: 1000 for GPS, and 500 for the log and for simulation.
		int sleep = 500;
		mSimuStep = 1;

		switch (mProvider) {
		case GPS_PROVIDER:
			sleep = 1000;
			break;
		case PATHSIMU_PROVIDER:
			Start.getInstance().initPathSimu();
			// When no start longitude is set, the first simulated point becomes the route start.
			if (Start.getInstance().mNavStart.pos.lon == 0
					&& Start.getInstance().getNextSimuData(mNavpos, 1))
				Start.getInstance().mNavStart.pos = mNavpos.pos;
			break;
		case NMEALOG_PROVIDER:
			sleep = 500;
			break;
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// While inactive, the task still polls and advances the source but sends nothing.
				if (needSendpos() && mIsActive && mHandler != null) {
					try {
						mHandler.sendEmptyMessage(600);
					} catch (Exception e) {
					}
				}
			}
		}, 1, sleep);

	}

	public void setActive(boolean flag) {
		this.mIsActive = flag;
	}

	public boolean isActive() {
		return this.mIsActive;
	}

	public void end() {
		killTimer(mTimer);
	}

	private void killTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	public int setSimuStep(boolean bnext) {
		// Doubling goes 1, 2, 4, 8, and past 8 it wraps to 1. Halving goes 8, 4, 2, 1, 0, and 0
		// stays 0. A next step from 0 restarts at 1.
		int step = mSimuStep;
		if (bnext)
			step = step == 0 ? 1 : step * 2;
		else
			step /= 2;
		if (step > 8) {
			step = 1;
			mSimuStep = 1;
		} else
			mSimuStep = step;
		return step;
	}

	public void setSimuCloseDest(boolean bClose) {
		mSimuCloseDest = bClose;
	}

	public boolean needSendpos() {
		switch (mProvider) {
		case PATHSIMU_PROVIDER:
			int antistep = mSimuStep;
			// Near the destination the step is forced to 1, so the speed drops to SIMUSPEED[0].
			if (mSimuCloseDest)
				antistep = 1;
			if (!Start.getInstance().getNextSimuData(mNavpos, antistep))
				return false;
			mNavpos.signal = 6;
			// Steps 8, 4 and 2 give speeds 300, 160 and 80. Any other step, including 0 and 1,
			// gives 40.
			switch (antistep) {
			case 8:
				mNavpos.vel = SIMUSPEED[3];
				break;
			case 4:
				mNavpos.vel = SIMUSPEED[2];
				break;
			case 2:
				mNavpos.vel = SIMUSPEED[1];
				break;
			default:
				mNavpos.vel = SIMUSPEED[0];
				break;
			};
			
			new TracePostion(mNavpos.pos.lon, mNavpos.pos.lat, mNavpos.vel, mNavpos.dir,
					mNavpos.signal, 50, System.currentTimeMillis());
			break;
		case NMEALOG_PROVIDER:
			if (!NMEALogProvider.getInstance().getNextData(mNavpos))
				return false;
			// A log point outside the selected country gets signal 100 but is still sent, because
			// the method returns true.
			if (!Start.getInstance().IsGPSinCountry(mNavpos.pos.lon, mNavpos.pos.lat))
				mNavpos.signal = 100;
			// Only points with signal 0 update the preview coordinates. The first such point also
			// sets speed 20 once, sharing mFirstgps with the GPS path.
			if (mNavpos.signal == 0) {
				SystemSetFileHandle.getInstance().getSystemSet().previewLon = mNavpos.pos.lon;
				SystemSetFileHandle.getInstance().getSystemSet().previewLat = mNavpos.pos.lat;
				if(!mFirstgps){ 
					mNavpos.vel = 20;
					mFirstgps = true;
				}
			}
			break;
		case GPS_PROVIDER:
			if (!getGPSData(mNavpos)){
				return false;
			}
			break;
		}
		return true;
	}
	
	public int getGPSNumBmpPath(){
		int ret = 0;
		if(mGpsProvider == null)
			return 0;
		int num = mGpsProvider.getGPSNum();
		// The satellite count is capped at 9, so the result runs from 0 to 9. It is also 0 when
		// there is no GPS provider.
		if(num > 9)
			num = 9;
		ret += num;
		return ret;
	}
	
	public boolean isGPSFixed(){
		return mGpsProvider == null ? false : mGpsProvider.isFixed();
	}
	
	/**
	 * Set by the first usable position from GPS or the NMEA log. Until then, getGPSData treats a
	 * fix as the first one.
	 */
	private boolean mFirstgps = false;
	/**
	 * Counts the track points recorded since thisData was last created. It drives the save every
	 * 300 points.
	 */
	int traceNum = 0;
	@SuppressLint("SimpleDateFormat")
	public boolean getGPSData(NavFrameSDK.NavPosition navposition) {
		if (mGpsProvider == null)
			return false;
		LonLat valueLonLat = mGpsProvider.getPos();
		if(valueLonLat != null && !valueLonLat.IsInvalid()){

				navposition.pos.lon = valueLonLat.GetLon();
				navposition.pos.lat = valueLonLat.GetLat();
				navposition.dir = mGpsProvider.getDirection();
				// 3.6 is the factor from m/s to km/h.
				navposition.vel = mGpsProvider.getSpeed()*3.6;
				navposition.signal = mGpsProvider.getAccuracy();
				
				// record the track point; saved every 300 points
				if (TraceHandle.getInstance().isTracelog) {
					TracePostion tp = new TracePostion(mNavpos.pos.lon, mNavpos.pos.lat, mNavpos.vel, mNavpos.dir,
							mNavpos.signal, mGpsProvider.getAltitude(), System.currentTimeMillis());
					// A fresh point list restarts the count. The first point is kept only when its
					// signal is below 100.
					if(TraceHandle.getInstance().thisData == null) {
						TraceHandle.getInstance().thisData = new ArrayList<>();
						traceNum = 0;
					}
					if(traceNum == 0){
						if(navposition.signal < 100){
							traceNum ++;
							TraceHandle.getInstance().thisData.add(tp);
						}
					}else{
						int size = TraceHandle.getInstance().thisData.size();
						if(size > 0){
							TracePostion lastP = TraceHandle.getInstance().thisData.get(size-1);
							double distance = Start.getInstance().getDistance(new LonLat(tp.lon,tp.lat),
									new LonLat(lastP.lon, lastP.lat));
							// distance accumulates along the track: a previous total of 120 plus a
							// step of 15 gives 135.
							tp.distance = lastP.distance + distance;
							
						}
						traceNum++;
						TraceHandle.getInstance().thisData.add(tp);
					}
					// The track is saved at each multiple of 300 points, for example at 300 and
					// 600.
					if(traceNum % 300 == 0){
						TraceHandle.getInstance().saveThis(false);
					}
				}
				
				// Outside the selected country, the position is replaced with the preview
				// coordinates, and returning false means no message for this tick.
				if(!Start.getInstance().IsGPSinCountry(valueLonLat.GetLon(), valueLonLat.GetLat())){
					navposition.signal = 100;
					// fall back to the last saved position
					navposition.pos.lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
					navposition.pos.lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
					return false;
				}
				
				if(mGpsProvider.isNeedNeedSaveGpslog()){
					SimpleDateFormat formatter = new   SimpleDateFormat   ("MMdd-HHmmss");     

					Date curDate = new   Date(System.currentTimeMillis());
					String str = formatter.format(curDate); 

					String str1 = str + "="+ (float)navposition.pos.lon + " " + (float)navposition.pos.lat
							+ "--- " + navposition.signal + "  vel="+(int)navposition.vel+"\n";
					try {
						// The first call opens a file named by the current time. Later calls
						// append one line per position and flush it.
						if (fos == null) {
							try {
								fos = new FileOutputStream(Start.RUNDIR+"/logs/gpslog" + str + ".txt");
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						} else {
							fos.write(str1.getBytes());
							fos.flush();
						}
					} catch (Exception e) {
					}
				}

				// The first usable fix is sent with signal 0 and speed 20, whatever its accuracy.
				if (!mFirstgps) {
					navposition.signal = 0;
					navposition.vel = 20;
					mFirstgps = true;
					// switch the default city when the first fix is far from it
					LonLat mNowCityPos = new LonLat(Start.getInstance().mCityPosition.lon, Start.getInstance().mCityPosition.lat);
					// If the fix is more than 50000 away as measured by getDistance, the default
					// city is reset around the fix. It is saved in the preferences file named by
					// the country ID.
					if(Start.getInstance().getDistance(mNowCityPos, valueLonLat) > 50000.0){
						Start.getInstance().setDefaultCity(valueLonLat);
						SharedPreferences.Editor edit = mContext.getSharedPreferences(Start.getInstance().mSelectedCountryID, Context.MODE_PRIVATE).edit();
						edit.putString("defaultcityname", Start.getInstance().mDefaultCityName);
						edit.putFloat("citylon", (float) Start.getInstance().mCityPosition.lon);
						edit.putFloat("citylat", (float) Start.getInstance().mCityPosition.lat);
						edit.commit();
					}

					SystemSetFileHandle.getInstance().getSystemSet().previewLon = navposition.pos.lon;
					SystemSetFileHandle.getInstance().getSystemSet().previewLat = navposition.pos.lat;
				}else{
					// After the first fix, a lost fix falls back to the preview coordinates and
					// returns false.
					if(!mGpsProvider.isFixed()){
						navposition.signal = 100;
						// fall back to the last saved position
						navposition.pos.lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
						navposition.pos.lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
						return false;
					}
					// Accuracy up to 50 becomes signal 0. Above 50 the point is sent as signal 60
					// with speed 0. So accuracy 30 gives 0, and 80 gives 60.
					if(navposition.signal <= 50)
						navposition.signal = 0;
					if(navposition.signal > 50){
						navposition.vel = 0;
						navposition.signal = 60;
					}
					SystemSetFileHandle.getInstance().getSystemSet().previewLon = navposition.pos.lon;
					SystemSetFileHandle.getInstance().getSystemSet().previewLat = navposition.pos.lat;
					// Each later good fix is also written to preferences, so the preview position
					// is kept across restarts.
					SharedPreferences.Editor edit = mContext.getSharedPreferences(Start.getInstance().mSelectedCountryID, Context.MODE_PRIVATE).edit();
					edit.putFloat("previewLon", (float) navposition.pos.lon);
					edit.putFloat("previewLat", (float) navposition.pos.lat);
					edit.commit();
				}
		} else {
			// A missing or invalid position gets signal 100, speed 0 and the preview coordinates,
			// and sends no message.
			navposition.signal = 100;
			navposition.vel = 0;
			// fall back to the last saved position
			navposition.pos.lon = SystemSetFileHandle.getInstance().getSystemSet().previewLon;
			navposition.pos.lat = SystemSetFileHandle.getInstance().getSystemSet().previewLat;
			return false;
		}
		return true;
	}

}
