/*
 * Holds one saved place record (name, address, phone, coordinates, an integer eid, extra text,
 * country id, pcode and a timestamp) as a serializable bean with public fields and matching
 * accessors. The constructor calls revert() to fill the defaults, and getLl/setLl convert between
 * the lon/lat pair and a LonLat.
 */
package com.dordero.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StayHotelData implements Serializable{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;

	public String name;
	public String address;
	public String phoneNum;
	public double lon;
	public double lat;
	public int eid;
	public String strExInfo;
	private long currentTimeMillis;
	public String countryID = "";
	public String pcode = "";
	
	//construct
	public StayHotelData() {
		revert();
	}
	
	/**
	 * Resets the strings to empty, eid to 0 and the coordinates to lon 180, lat 90;
	 * currentTimeMillis keeps its value.
	 */
	public void revert() {
		name = "";
		address = "";
		phoneNum = "";
		lon = 180;
		lat = 90;
		eid = 0;
		strExInfo = "";
		countryID = "";
		pcode = "";
	}

	public LonLat getLl(){
		LonLat lonLat;
		lonLat = new LonLat(lon, lat);
		return lonLat;
	}
	public void setLl(LonLat pos){
		lon = pos.GetLon();
		lat = pos.GetLat();
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public long currentTimeMillis() {
		return currentTimeMillis;
	}
	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}
	/**
	 * Formats the stored timestamp as year-month-day in the JVM's default time zone; a new
	 * SimpleDateFormat is built per call, so no formatter instance is shared between callers.
	 */
	public String getDataTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		long curTime = currentTimeMillis;
		Date curDate = new Date(curTime);
		String res = formatter.format(curDate);
		return res;
	}
	
	/**
	 * Equality looks only at lat, lon and name, and ignores address, phone, eid and the other
	 * fields. Coordinates are compared by bit pattern, so NaN equals NaN and 0.0 differs from
	 * -0.0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StayHotelData other = (StayHotelData) obj;
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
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

	public void setExInfo(String exInfo) {
		strExInfo = exInfo;
	}
	public String getExInfo() {
		return strExInfo;
	}

}
