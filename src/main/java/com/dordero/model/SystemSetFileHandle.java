/*
 * Owns the settings object and persists it with Java serialization to systemset.dat under
 * Start.RUNDIR. Static initialization computes the path first and then constructs the singleton,
 * which recomputes the path if RUNDIR was empty and loads the file. getSystemSet hands out the
 * shared live object, and its changes reach disk only through save() or revert().
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SystemSetFileHandle {

	private static String 		SYSSETPATH = Start.RUNDIR + "/systemset.dat";
	/**
	 * Declared after SYSSETPATH, so static initialization sets the path before this constructor
	 * runs.
	 */
	private static SystemSetFileHandle instance = new SystemSetFileHandle();
	private SystemSetData mSystemSet = new SystemSetData();
	
	/**
	 * Every instance made with this public constructor loads its own SystemSetData, separate from
	 * the one that getInstance returns.
	 */
	public SystemSetFileHandle(){
		if (Start.RUNDIR.length() <= 0)
		{
			Start.getInstance().checkRundir();
			SYSSETPATH = Start.RUNDIR + "/systemset.dat";
		}
		load();
	}
	
	public static SystemSetFileHandle getInstance(){
		return instance;
	}
	
	public SystemSetData getSystemSet(){
		return mSystemSet;
	}
	
	public void load(){
		File file = new File(SYSSETPATH);
		ObjectInputStream objInputStream = null;
		if (file!=null && file.exists()){
			try {
				FileInputStream fileInputStream = null;
				fileInputStream = new FileInputStream(file);
				objInputStream = new ObjectInputStream(fileInputStream);
				// The ObjectInputStream constructor has already consumed the stream header; an
				// empty or corrupt file throws there instead, and the current defaults stay in
				// place. The object is read only if bytes remain after the header.
				if (fileInputStream.available() > 0)
					mSystemSet = (SystemSetData) objInputStream.readObject();
				
				//每次读入参数重新设定havePic的初始值
				mSystemSet.havePic= false;
				//每次读入参数重新设定queryowner的初始值
				mSystemSet.queryowner = 0;
				
				objInputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void save(){
		File file = new File(SYSSETPATH);
		if (file.exists()){
			// The old file is removed before writing, so the output stream always starts a fresh
			// file that holds exactly one serialized object.
			file.delete();
		}
		try {
			ObjectOutputStream objOutPutStream = new ObjectOutputStream(new FileOutputStream(file));
			objOutPutStream.writeObject(mSystemSet);
			
			objOutPutStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the defaults only for the fields listed here and then saves; the home, company,
	 * preview, start, query and sharing fields keep their values.
	 */
	public void revert(){
		mSystemSet.voiceNavi = true;
		mSystemSet.speedcamera = true;
		mSystemSet.naviMapViewMode = 0;
		mSystemSet.naviCarposMode = 0;
		mSystemSet.securityNaviVoice = true;
		mSystemSet.SCVoice = true;
		mSystemSet.opertionSound = true;
		mSystemSet.naviScale = 100000.0;
		mSystemSet.favoritesSound = true;
		mSystemSet.reRounteCalSound = true;
		mSystemSet.SpeedWarning = true;
		mSystemSet.languageNaviVoice = 1;
		mSystemSet.speedLimitHWIndex = 1;
		mSystemSet.speedLimitGDIndex = 1;
		mSystemSet.speedLimitPMIndex = 1;
		mSystemSet.carType = 0;
		mSystemSet.turnRestriction = true;
		mSystemSet.fastest = true;
		mSystemSet.toll = false;
		mSystemSet.highway = true;
		mSystemSet.ferry = true;
		mSystemSet.fromDN = 8;
		mSystemSet.toDN = 18;
		mSystemSet.language = 0;
		mSystemSet.showRCV = true;
		mSystemSet.showSearchMenu = true;
		mSystemSet.DNMode = 2;
		mSystemSet.mapstyle = 11;
		mSystemSet.carstyle = 3;
		mSystemSet.showTMC = true;
		mSystemSet.showTSP = true;
		mSystemSet.showFav = true; 
		mSystemSet.showSC = true; 
		mSystemSet.showMsn = true;
		mSystemSet.useTSP = true;  
		mSystemSet.TMCing = true;
		mSystemSet.EventFVing = true;
		mSystemSet.EventSVing = true;		
		mSystemSet.updateTspTime = 300;
		mSystemSet.isRouteManage = false;
		mSystemSet.isStartReNavi = false;
		mSystemSet.isShowCurRoad = false;	//	是否显示当前道路信息
		mSystemSet.isSaveMapScreenMode = true;
		mSystemSet.nMapScreenMode = 1;
		mSystemSet.isYunEEyesSound = true;
		mSystemSet.isFavEeyesSound = true;
		save();
	}
}
