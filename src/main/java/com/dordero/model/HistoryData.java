/*
 * Holds one visited destination as a serializable record with name, contact details, country code,
 * POI code, position, eid and visit time. revert() resets the place fields to defaults, including
 * position 180/90, but leaves the time untouched. equals() compares only position and name, which
 * is how the history handler finds and removes duplicates.
 */
package com.dordero.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryData  implements  Serializable {

	private static final long serialVersionUID = 2L;
	public String name;
	public String address;
	public String phoneNum;
	public long currentTimeMillis;

	public int eid;
	public String countryID;//所属国家索引 
	public String pcode;//poi编码
	
	public double lon;
	public double lat;
	
	public HistoryData() {
		countryID = "";
		pcode = "";
		revert();
	}
	
	/**
	 * Throws if name has been set to null; after revert() name is empty and this returns false.
	 */
	public boolean isValid(){
		return (name.length() != 0);
	}
	
	public void revert(){
		name  =  "";
		address = "";
		phoneNum = "";
		lon  =  180;
		lat  =  90;

		eid   = 0;
		pcode = "";
		countryID = ""; 
		
	}
	
	public LonLat getLl() {
		LonLat pos = new LonLat(lon,lat);
		return pos;
	}
	
	public void setLl(LonLat position) {
		lon = position.GetLon();
		lat = position.GetLat();
	}

	public String getName() {
		return name;
	}

	public void setName(String nname) {
		name = nname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String naddress) {
		address = naddress;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String nphonenum) {
		phoneNum = nphonenum;
	}


	public long currentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}
	
	public String getDataTime(){
	    // Unlike FavoriteData, pads the month to two digits.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date curDate = new Date(currentTimeMillis);
	    String res = formatter.format(curDate);			
		return res;
	}

	

	/**
	 * Ignores time, country, pcode and eid, so the same name at the same position counts as one
	 * entry even across countries.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HistoryData other = (HistoryData) obj;
		if (Double.doubleToLongBits(lat) != Double
				.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double
				.doubleToLongBits(other.lon))
			return false;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public void setEid(int eid) {
		this.eid = eid;
	}

	public int getEid() {
		return eid;
	}
}
