/*
 * Holds one saved place as a serializable record: text details, a country code and POI code, a
 * longitude/latitude pair, an icon index, a sound number, an action state and a save time. Every
 * constructor runs revert() first, so fields start at known defaults before any value is applied.
 * The favourites handler compares entries with equals(), and it uses the action value to keep
 * removed entries at the end of its list.
 */
package com.dordero.model;

import android.content.Context;

import com.dordero.naviframe.Start;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FavoriteData  implements  Serializable{
	private static final long serialVersionUID = 1L;

	public String name ="";
	public String address = "";
	public String phoneNum = "";
	public String note = "";
	public String countryID = ""; //所属国码
	public String pcode = "" ;//poi编码
	
	public double lon;
	public double lat;
	
	public int icon;
	private String uuid;
	/**
	 * revert() sets 1; the favourites handler sets 3 when it removes an entry whose action is not
	 * 1, and turns 3 back into 2 when the same place is added again.
	 */
	public int action;
	public int sound;
	
	public int eid;
	public long currentTimeMillis;
	
	public String strExInfo;
	
	public FavoriteData(){
		revert();
	}
	
	
	public FavoriteData(String name){
		revert();
		this.name = name;
		
	}
	
	public FavoriteData(int action){
		revert();
		this.action = action;
	}
	
	
	/**
	 * Returns false for an empty pcode; otherwise checks whether pcode occurs within a code string
	 * chosen by country, so for country "TWN" (any case) a pcode of "P952" is found and gives
	 * true, while every other country is checked against "P441" alone.
	 */
	public boolean isHotel(){
		boolean res = false;
		if(pcode.length() <1){
			return false;
		}

		if((countryID.length() > 1) && (countryID.compareToIgnoreCase("twn") == 0)){
			String strPcodeh = "P951P952P953P954";
			if(strPcodeh.contains(pcode)){
				res = true;
			}
		} else {
			String strPcodeh = "P441";
			if(strPcodeh.contains(pcode)){
				res  = true;
			}
		}
		return res;
	}
	
	public void revert(){
		name = "";
		address = "";
		phoneNum = "";
		note = "";
		// Position 180/90 lies outside the strict range that the handler's isFavPosValid()
		// accepts, so a reset entry fails that check.
		lon = 180;
		lat = 90;
		icon = -1;
		sound = 1;
		eid = 0;
		uuid = null;
		action = 1;
		strExInfo ="";
		countryID = "";
		pcode = "";
	}
	
	public boolean isEclipse(){
		if(action == 3){
			return true;
		}
		
		return false;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public void playSound(Context context){
		if(getSound().length() > 0){
			Start.playWavFile(getSound());
		}
	}

	public LonLat getLl() {
		LonLat pos = new LonLat(lon,lat);
		return pos;
	}

	public void setLl(LonLat position) {
		lon = position.GetLon();
		lat = position.GetLat();

	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int nicon) {
		icon = nicon;
	}

	/**
	 * Sets icon to the index of the last array name equal to strType ignoring case, since the loop
	 * does not stop at a match; icon stays unchanged when the array is null or nothing matches.
	 */
	public void setIcon(String strType){
		String[] TYPENAME_STR_ARRAY = CommendFeatureSpotList.getInstance().TYPENAME_STR_ARRAY;
		if(TYPENAME_STR_ARRAY !=null){
			for(int i  = 0; i < TYPENAME_STR_ARRAY.length;i++){
				if(strType.compareToIgnoreCase(TYPENAME_STR_ARRAY[i])==0){
					icon =i;
				}
			}
		}
		
		return;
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

	public String getNote() {
		return note;
	}

	public void setNote(String nnote) {
		note = nnote;
	}

	public String getSound(){
		String fullname = new String();
		// With sound 1 the result is RUNDIR followed by "/sound/sound1.wav".
		String strFile =   String.format("/sound/sound%d.wav", sound);
		fullname =  Start.RUNDIR+ strFile;
		return fullname;
		
	}
	
	public int getSoundInt(){
		return sound;
	}
	
	public void setSoundInt(int nsound) {
		sound = nsound;
	}

	/**
	 * Equal when lat and lon have identical bit patterns and name and strExInfo match; address,
	 * icon, action, time and codes are ignored, and the favourites handler's contains() and
	 * indexOf() calls rely on this.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FavoriteData other = (FavoriteData) obj;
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
		
		if (strExInfo == null) {
			if (other.strExInfo != null) {
				return false;
			}
		} else if (!strExInfo.equals(other.strExInfo))
			return false;
		return true;
	}


	public long currentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}
	
	public void setExInfo(String str){
		strExInfo = str;
	}
	
	public String getExInfo(){
		return strExInfo;
	}
	
	public String getDataTime(){
	    // The month is written without a leading zero while the day is padded to two digits.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
	    Date curDate = new Date(currentTimeMillis);
	    String res = formatter.format(curDate);			
		return res;
	}

	       

}
