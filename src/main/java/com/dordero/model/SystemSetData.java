/*
 * Holds the navigation application's user settings as one serializable object with public,
 * default-initialized fields, which SystemSetFileHandle writes to and reads back from a file as a
 * whole. Coordinate pairs are stored as separate lon/lat doubles and exposed through LonLat
 * getters and setters. The route flags are copied into a fresh NavFrameSDK.RouteOption on request.
 */
package com.dordero.model;

import com.dordero.NavFrameSDK;

import java.io.Serializable;

public class SystemSetData implements Serializable {

	/**
	 * Written into every saved file; changing it makes an existing settings file fail to load, and
	 * SystemSetFileHandle then keeps the in-memory defaults.
	 */
	private static final long serialVersionUID = 1L;

	//home	
	public double homeLon = 180.0;
	/**
	 * Together with homeLon, this defaults to the pair lon 180, lat 90; the company pair below
	 * uses the same values.
	 */
	public double homeLat = 90.0;
	
	//company
	public double companyLon = 180.0;
	public double companyLat = 90.0;
	
	public boolean voiceNavi = true;
	public boolean speedcamera = true;
	public int naviMapViewMode = 0;
	public int naviCarposMode = 0;
	public boolean securityNaviVoice = true;
	public boolean SCVoice = true;
	public boolean opertionSound = true;
	public double	naviScale = 100000.0;
	public boolean	favoritesSound = true;
	public boolean	reRounteCalSound = true;
	public boolean	SpeedWarning = true;
	public int languageNaviVoice = 1;
	public int speedLimitHWIndex = 1;
	public int speedLimitGDIndex = 1;
	public int speedLimitPMIndex = 1;
	public int DNMode = 2;
	public int mapstyle = 11;
	public int carstyle = 3;
	public int carType = 0;
	public boolean turnRestriction = true;
	public boolean fastest = true;
	/**
	 * The toll, highway and ferry flags feed both getRouteOption overloads; toll defaults to false
	 * and the other two default to true.
	 */
	public boolean toll = false; //收费
	public boolean highway = true; //高速
	public boolean ferry = true; //轮渡
	public boolean showTMC = true;
	public boolean showTSP = true;
	public boolean showFav = true;
	public boolean showSC = true;
	public boolean showMsn = true;
	public boolean havePic = false;
	public boolean showRCV = true;
	public boolean showSearchMenu = true;	
	//Traffic
	public boolean useTSP = true;
	public boolean TMCing = true;
	public boolean Eventing = true;
	public boolean EventFVing = true;
	public boolean EventSVing = true;	
	public int updateTspTime = 300;
	//分享
	public boolean isAutoJoinClub = true;
	public boolean isAutoPupoMeg = true;
	public boolean isAutoPupoDes = true;
	public boolean isRejectBYXX = true;
	public boolean isRejectCXTS = true;
	public boolean isRejectYHXX = true;
	public boolean isRejectOther = true;
	public int qqORsina = 0;
	public boolean isRouteManage = false;

	//预览地址及国家cnCode
	public double previewLon = 103.845275;
	public double previewLat = 1.291623;
	public String preCountryId = "SGP";
	//导航起点及名称
	public double navRealStartLon = 180.0;
	public double navRealStartLat = 90.0;
	public String nameRealStart = "";
	//搜索地址信息
	public int queryowner = 110000;
	public String querycity = "北京市";
	/**
	 * Built once from the preview defaults when the object is constructed; setPreview does not
	 * update it. Because this is a serialized field, LonLat must be Serializable for save() to
	 * succeed.
	 */
	public LonLat queryll = new LonLat(previewLon, previewLat);
	//日夜切换时间: fromDN表示开始时间, toDN表示结束时间
	public int fromDN = 8;
	public int toDN = 18;
	public int language = 0;
	//重新导航
	public boolean isStartReNavi = false;
	
	public boolean isShowCurRoad = false;
	//记录屏幕模式
	public boolean isSaveMapScreenMode = true;
	public int nMapScreenMode = 1;
	
	//我的云
	public boolean isYunEEyesSound = true;
	//电子狗设置
	public boolean isFavEeyesSound = true;

	
	//method
	//home
	public void setHome(LonLat pos){
		homeLon = pos.GetLon();
		homeLat = pos.GetLat();
	}
	public LonLat getHome(){
		return new LonLat(homeLon, homeLat);
	}
	//company
	public void setCompany(LonLat pos){
		companyLon = pos.GetLon();
		companyLat = pos.GetLat();
	}
	public LonLat getCompany(){
		return new LonLat(companyLon, companyLat);
	}
	//RouteOption
	public NavFrameSDK.RouteOption getRouteOption(){
		// RouteOption is an inner class of NavFrameSDK, so it is created against the SDK
		// singleton; each call returns a new object that copies the five route flags.
		NavFrameSDK.RouteOption routeOption = NavFrameSDK.getInstance().new RouteOption();
		routeOption.bFastest = fastest;
		routeOption.bFerry = ferry;
		routeOption.bHighway = highway;
		routeOption.bToll = toll;
		routeOption.bTurnLimit = turnRestriction;

		return routeOption;
	}
		
	/**
	 * @param isFast 是否是快速路线
	 */
	public NavFrameSDK.RouteOption getRouteOption(boolean isFast){
		// Unlike the no-argument overload, this stores isFast into fastest, so the choice carries
		// into later calls and into the next save.
		fastest = isFast;
		NavFrameSDK.RouteOption routeOption = NavFrameSDK.getInstance().new RouteOption();
		routeOption.bFastest = fastest;
		routeOption.bFerry = ferry;
		routeOption.bHighway = highway;
		routeOption.bToll = toll;
		routeOption.bTurnLimit = turnRestriction;
		
		return routeOption;
	}
	
	//预览及起点位置信息
	public void setPreview(LonLat pos){
		previewLon = pos.GetLon();
		previewLat = pos.GetLat();
	}
	public LonLat getPreview(){
		return new LonLat(previewLon, previewLat);
	}
	public void setNavRealStart(LonLat pos){
		navRealStartLon = pos.GetLon();
		navRealStartLat = pos.GetLat();
	}
	public LonLat getNavRealStart(){
		return new LonLat(navRealStartLon, navRealStartLat);
	}
}
