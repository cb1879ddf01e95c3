/*
 * A plain serializable record for one point of interest, with public fields read and written
 * directly. The constructor sets every string field to empty, so transformer and callers can call
 * length without null checks; numeric fields start at zero.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.io.Serializable;

public class CommendFeatureSpotData implements Serializable{

	private static final long serialVersionUID = 1L;
	public int nStar;
	public String strName;
	public String strZName;
	public String strImgFile;
	public String strType;         //POI类型（如景点、酒店、美食等
	public String strPhone;
	public String strAddr;
	public String strIntro;
	public String strTraffic;
	public String strDetail;

	
	public String strCity;
	public String strPID;
	public String strPrice; 
	public String strPinjia;        //评论
	public String strWebsite;
	public String strReserve;          //预定

	public double dLat;
	public double dLon;
	public int    distanceToCenter;//离城区中心距离
	public int    distance;  //离热点距离
	
	public CommendFeatureSpotData()
	{
		strName = "";
	    strZName = "";		
	    strImgFile = "";
	    strType = "";
	    strPhone = "";
	    strAddr = "";
	    strIntro = "";
	    strTraffic = "";
	    strDetail = "";
	    strCity = "";
	    strPID =  "";
	    strPrice =  "";
	    strPinjia =  "";
	    strWebsite =  "";
	    strReserve =  "";

	}
	
	/**
	 * Cleans only the three text fields longer than one character, passing each through
	 * Start.ToDBC and then Start.StringFilter in that order. Empty or single-character values are
	 * left unchanged.
	 */
	public void transformer()
	{
		if( strIntro.length() > 1 )
		{
			strIntro = Start.ToDBC(strIntro);
			strIntro = Start.StringFilter(strIntro);
		}
		if( strTraffic.length() > 1)
		{
			strTraffic = Start.ToDBC(strTraffic);
			strTraffic = Start.StringFilter(strTraffic);
		}
		if( strDetail.length() > 1)
		{
			strDetail = Start.ToDBC(strDetail);
			strDetail = Start.StringFilter(strDetail);
		}
	}
}
