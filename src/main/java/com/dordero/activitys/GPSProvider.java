/*
 * Holds GPS state for the whole process: initGPSProvider wires the platform LocationManager to
 * three listeners, and the getters read the fields those listeners update. The location listener
 * keeps the latest fix, converts it when the country setting is CHI and feeds each position to
 * MyTracksDataHandle. The status listener copies satellites into mSatelliteList and the parallel
 * nPRN, nSNR, nElevation and nAzimuth arrays and decides mFixed. When SaveGpslog.txt exists in the
 * run directory, the NMEA listener writes raw sentences to a file named by time. initGPSProvider
 * must run before any method that uses mlocManager, and until a location arrives the getters
 * return defaults or null.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.dordero.NavFrameSDK;
import com.dordero.model.LonLat;
import com.dordero.model.MyTracksDataHandle;
import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GPSProvider {
	
	/**
	 * Created eagerly when the class loads. The constructor is public as well, but getInstance
	 * only ever returns this object.
	 */
	private static GPSProvider instance = new GPSProvider();  //静态的应用对象实例
    
    public static GPSProvider getInstance(){
        return instance;
    }
    
    private Context mContext;
    private LocationManager mlocManager = null;
    /**
     * Holds the latest fix from onLocationChanged or, at start, the chosen provider's last known
     * location. Every getter reads it and returns a default while it is null.
     */
    private android.location.Location mlastValidLoc = null;
    private GpsStatus mGpsStatus = null;
    private Iterable<GpsSatellite> mAllSatellites = null;
    /**
     * Written by onStatusChanged, by the first-fix event and by setSatelliteList's four-satellite
     * rule, so whichever ran last decides the value.
     */
    private boolean mFixed = false;

    /**
     * Set only in initGPSProvider, from whether SaveGpslog.txt exists; the file's content is never
     * read.
     */
    private boolean mNeedSaveGpslog = false ;

    public boolean isNeedNeedSaveGpslog(){
    	return mNeedSaveGpslog ;
    }
    
	public GPSProvider() {
		
	}
	
	public void initGPSProvider(Context appcontext) {
		mContext = appcontext;
		try {
			File file = new File(Start.RUNDIR+"/SaveGpslog.txt") ;
			if(file.exists()){
				mNeedSaveGpslog = true ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		}
		
		mlocManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		// Registered before the update request, so NMEA logging stays active even if
		// requestLocationUpdates throws and the rest of the setup is skipped.
		mlocManager.addNmeaListener(nmeaListener);
		
		// getProvider may return null when no enabled provider matches, and then no last known
		// location is loaded. Updates below are asked of the GPS provider regardless.
		String strProvider = getProvider();

		if (strProvider != null) {
			mlastValidLoc = mlocManager.getLastKnownLocation(strProvider);
		}

		try {
			// Asks for updates at most every 1000 ms and after a move of at least 1 m. If this
			// throws, the status listener and the enable-GPS prompt are skipped.
			mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mlocListener);
		} catch (Exception e) {
			return;
		}
		openGpsStatus();
		openGPS();
	}

	private FileOutputStream fos = null ;
	/**
	 * Logs only sentences of 50 characters or more, and write errors are swallowed. The sentence
	 * that causes the file to open is not written; writing starts with the next qualifying one.
	 * The name holds only month, day, hour and minute, so two runs in the same minute reuse one
	 * file and the later run overwrites it.
	 */
	GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
		@SuppressLint("SimpleDateFormat") 
		@Override
		public void onNmeaReceived(long timestamp, String nmea) {
			try {
				if(mNeedSaveGpslog && nmea.length() >= 50){
				if(fos == null){
					try {
						//每次程序运行都有一个新的文件名字
						SimpleDateFormat formatter   =   new   SimpleDateFormat  ("MMdd-HHmm");   
						Date     curDate =new     Date(System.currentTimeMillis());
						String   dataAll   =   formatter.format(curDate);  
						fos = new FileOutputStream(Start.RUNDIR+"/nmea" + dataAll + ".txt");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}else {
					fos.write(nmea.getBytes());
					fos.flush();
				}
				
				}
			} catch (Exception e) {
				
			}
		}
	};
	private final LocationListener mlocListener = new LocationListener() {
        // mlastValidLoc is replaced before any conversion, so for CHI it ends up holding the
        // converted coordinates that getPos returns. The track always receives ll, which stays the
        // raw position for other countries.
        public void onLocationChanged(android.location.Location location) {
        	if (location != null) {
        		mlastValidLoc = location;
                double dLon = mlastValidLoc.getLongitude();
    		    double dLat = mlastValidLoc.getLatitude();
    		    
    		    NavFrameSDK.CLonLat ll = NavFrameSDK.getInstance().new CLonLat();
				ll.lon = dLon;
				ll.lat = dLat;
				
    		    if(Start.getInstance().mSelectedCountryID.compareToIgnoreCase("CHI") == 0){
    		    	//中国地区需要将GPS坐标加密
					NavFrameSDK.DecodeLonLat(ll);
					dLat = ll.lat;
					dLon = ll.lon;
					mlastValidLoc.setLatitude(dLat);
					mlastValidLoc.setLongitude(dLon);
				}
    		    //计算行驶轨迹的存储 
    		    MyTracksDataHandle.getInstance().addPos(ll.lon, ll.lat);
            }
        }
        public void onProviderDisabled(String provider) {
        }
        public void onProviderEnabled(String provider) {
        }
        // AVAILABLE sets the fix flag and both unavailable states clear it; any other status
        // leaves it as it was.
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status == LocationProvider.AVAILABLE)
                mFixed = true;
            else if (status == LocationProvider.OUT_OF_SERVICE)
                mFixed = false;
            else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
                mFixed = false;

        }

    };
    
    public void openGpsStatus() {
        try {
            mlocManager.addGpsStatusListener(mStatusListener);
        } catch (UnsupportedOperationException e) {
            // a host of API 31+ that enables every compat change whatever the target (Robolectric)
            // refuses GpsStatus listeners: no satellite count then
        }
    }

    public void closeGpsStatus() {
        mlocManager.removeGpsStatusListener(mStatusListener);
    }
    
    private final GpsStatus.Listener mStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX: // 接收到GPS信号，能够提供地位信息
                    mFixed = true;
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // 更改不同卫星当前状态
                    mGpsStatus = mlocManager.getGpsStatus(null);
                    mAllSatellites = mGpsStatus.getSatellites();
                    setSatelliteList();
                    break;
            }
        }
    };

    public boolean isGPSEnabled(){
    	if(this.mlocManager == null)
    		return false;
    	return this.mlocManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }
    
	/**
	 * Prompts only when the GPS provider is off. Yes opens the system location settings through
	 * mContext, Cancel just closes the dialog, and nothing here waits for the user's choice.
	 */
	public void openGPS() {
		if (mlocManager != null
				&& !mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(mContext)
					.setTitle(mContext.getString(R.string.dlg_title))
					.setMessage(mContext.getString(R.string.opengpssetting_tip))
					.setPositiveButton(
							mContext.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent istart;
									istart = new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									mContext.startActivity(istart);

								}
							}).setNegativeButton(mContext.getString(R.string.cancel), null)
					.show();
		}
	}

    /**
     * Picks the best enabled provider that gives fine accuracy at low power, allowing cost and
     * needing neither altitude nor bearing; it is used only to seed mlastValidLoc.
     */
    private String getProvider() {
        if (mlocManager == null) {
            return null;
        }

        android.location.Criteria crit = new android.location.Criteria();
        crit.setAccuracy(android.location.Criteria.ACCURACY_FINE);
        crit.setAltitudeRequired(false);
        crit.setBearingRequired(false);
        crit.setCostAllowed(true);
        crit.setPowerRequirement(android.location.Criteria.POWER_LOW);
        return mlocManager.getBestProvider(crit, true);
    }

    public Iterable<GpsSatellite> GetSatellite() {
        return mAllSatellites;
    }

    public float getSpeed() {
    	if(mlastValidLoc== null)
    		return 0;
        float speed = mlastValidLoc.getSpeed();
        return speed;
    }

    public float getDirection() {     //返回方向
    	if(mlastValidLoc== null)
    		return 0;
        float direction = mlastValidLoc.getBearing();
        return direction;
    }
    
	/**
	 * Returns 100 before any location; otherwise it returns the platform accuracy truncated to
	 * whole metres, so 7.8 becomes 7.
	 */
	public int getAccuracy() {
		if (mlastValidLoc == null)
			return 100;

		int accuracy = (int) mlastValidLoc.getAccuracy();

		return accuracy;
	}
	public long getTime(){
		if(mlastValidLoc== null)
    		return 0;
        return mlastValidLoc.getTime();
	}
    /**
     * Returns null rather than a default before any location, so callers must check for it.
     */
    public LonLat getPos(){
    	if(mlastValidLoc==null)
    		return null;
    	return new LonLat(mlastValidLoc.getLongitude(),mlastValidLoc.getLatitude());
    }
    
    public double getAltitude() {
    	if(mlastValidLoc== null)
    		return 0;
        double altitude = mlastValidLoc.getAltitude();
        return altitude;       
    }
    

    /**
     * Speed is in metres per second. Below 20 the answer is true whatever mFixed says, including
     * before any location, where speed is 0. Only at 20 m/s or faster, e.g. 25, is mFixed
     * returned.
     */
    public boolean isFixed(){
    	return getSpeed()<20?true:mFixed;
    }
    /**
     * Also rebuilds mSatelliteList as a side effect, and returns 0 until the first satellite
     * status event. It counts only satellites used in the fix, so 9 visible with 5 used gives 5.
     */
    public int getGPSNum() {
    	if(mGpsStatus == null)
    		return 0;
    	
    	mSatelliteList.clear();
    	
        int icurrgps = 0;
        for(GpsSatellite gpsState : mAllSatellites){
        	mSatelliteList.add(gpsState);
        	if(gpsState.usedInFix())
            	icurrgps++;
        }   
        return icurrgps;
    }
   
    /**
     * Returned by reference from getGpsSatellite and cleared and refilled by both getGPSNum and
     * setSatelliteList, so what a caller holds changes on the next update.
     */
    private ArrayList<GpsSatellite> mSatelliteList = new ArrayList<GpsSatellite>();
    public ArrayList<GpsSatellite> getGpsSatellite(){
    	return mSatelliteList;
    }
    
    private void setSatelliteList(){
    	if(mGpsStatus == null)
    		return;
    	
    	mSatelliteList.clear();
    	int icurrgps = 0;
        for(GpsSatellite gpsState : mAllSatellites){
        	mSatelliteList.add(gpsState);
        	if(gpsState.usedInFix())
            	icurrgps++;
        }  
        
        // Four or more satellites used in the fix set mFixed true; three, for example, clear it.
        if(icurrgps >= 4)
        	mFixed = true;
        else
        	mFixed = false;
        
        // Copies at most the first 32 satellites into the parallel arrays, at the same index as in
        // mSatelliteList. Entries past the current count keep values from earlier updates.
        for(int i=0; i<mSatelliteList.size() && i < MAX_GPS_SATELLITE_NUM; i++){
        	nAzimuth[i] = mSatelliteList.get(i).getAzimuth();
        	nElevation[i] = mSatelliteList.get(i).getElevation();
        	nSNR[i] = mSatelliteList.get(i).getSnr();
        	nPRN[i] = mSatelliteList.get(i).getPrn();	
        }
        
    }
	
	//Satellite
	private final int MAX_GPS_SATELLITE_NUM = 32;
	/**
	 * Public arrays that callers read directly; index i describes the same satellite in all four.
	 */
	public int[] nPRN = new int[MAX_GPS_SATELLITE_NUM];
	public float[] nSNR = new float[MAX_GPS_SATELLITE_NUM];
	public float[] nElevation = new float[MAX_GPS_SATELLITE_NUM];
	public float[] nAzimuth = new float[MAX_GPS_SATELLITE_NUM];



}
