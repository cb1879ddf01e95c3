/*
 * Keeps the favourites list in memory as one shared instance, reading it from fav.dat under the
 * run directory when constructed and writing the whole list back on save(). Entries are matched
 * through FavoriteData.equals(), so adding and removing go through haveSameFav() and indexOf().
 * Removed entries whose action is not 1 are kept, marked with action 3 and moved to the end, and
 * add() inserts new entries ahead of that trailing run. addFromPhote() and delete(int) leave
 * saving to the caller.
 */
package com.dordero.model;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

import java.util.ArrayList;

public class FavoriteFileHandle {
	/**
	 * FAVPATH must stay declared above instance: static fields initialize in order, and the
	 * constructor's load() reads this path.
	 */
	private static String FAVPATH = Start.RUNDIR+"/fav.dat";
	private static FavoriteFileHandle instance = new FavoriteFileHandle();
	public FavoriteData editFav;
	private ArrayList<FavoriteData> mListFavorite = new ArrayList<FavoriteData>(); 
	
	private boolean mhasBind = false;
	
	public FavoriteFileHandle() {
		load();
	}

	public static FavoriteFileHandle getInstance() {
		return instance;
	}
	
	public ArrayList<FavoriteData> getListFavorite(){
		return mListFavorite;
	}
	
	public void setHasBind(boolean value){
		mhasBind = value;
	}
	public boolean hasBind(){
		return mhasBind;
	}
	
	public int getFavIconID(int index){
		return R.drawable.poitonmapicon05;		
	}
	
	/**
	 * Returns the ringtone's title for the given URI string, or an empty string when
	 * RingtoneManager finds none.
	 */
	public String getFavSoundID(Context context, String path){
		String result = "";
		Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(path));
		if (ringtone == null) {
			return result;
		} else {
			result = ringtone.getTitle(context);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public void load(){
		mListFavorite.clear();
		ReadObjectsFromFile<FavoriteData> readFile = new ReadObjectsFromFile<FavoriteData>();
		readFile.onReadObjectsList(FAVPATH, mListFavorite);
	}
	
	public void save(){
		WriteObjectsToFile writeFile = new WriteObjectsToFile<FavoriteData>();
		writeFile.onWriteObjects(FAVPATH, mListFavorite);
	}
	
	/**
	 * Copies identity, position, contact and code fields from a history entry onto a freshly reset
	 * favourite and stamps the current time; strExInfo stays empty from revert(), which matters
	 * because equals() compares it.
	 */
	private FavoriteData Hist2Fav(HistoryData histData){
		FavoriteData favData = new FavoriteData();
		favData.revert();
		favData.eid = histData.eid;
		favData.setLl(histData.getLl());
		favData.setName(histData.getName());
		favData.setAddress(histData.getAddress());
		favData.setPhoneNum(histData.getPhoneNum());
		favData.countryID = histData.countryID;
		favData.pcode = histData.pcode;
		favData.setCurrentTimeMillis(System.currentTimeMillis());
		return favData;
	}
	
	/**
	 * Returns true whether or not the entry was new; the list is saved only when an entry is
	 * added.
	 */
	public boolean addByHist(HistoryData histData){
		FavoriteData fav = Hist2Fav(histData);
		
		if(haveSameFav(fav) == false){
			mListFavorite.add(fav);
			save();
		}
		
		return true;
	}
	
	public boolean deleteByHist(HistoryData histData) {
		FavoriteData fav = Hist2Fav(histData);
		if (haveSameFav(fav)) {
			delete(fav);
			save();
			return true;
		}
		return false;
	}
	
	public boolean isHistInFav(HistoryData histData) {
		FavoriteData fav = Hist2Fav(histData);
		return haveSameFav(fav);
	}
	
	/**
	 * Adds without saving, timestamping or setting countryID; returns false for null or for an
	 * entry already present.
	 */
	public boolean addFromPhote(FavoriteData fav){
		if(fav == null) return false;
		
		if(haveSameFav(fav) == false){
			mListFavorite.add(fav);
			return true;
		}
		
		return false;
	} 
	
	public boolean add(FavoriteData favoriteData) {
		favoriteData.countryID = Start.getInstance().mSelectedCountryID;
		
		// For a duplicate, the stored entry is located and, if it was marked removed (action 3),
		// revived with action 2 in place; nothing is saved and false is returned.
		if((favoriteData == null) || (haveSameFav(favoriteData) == true)){
			int index = mListFavorite.indexOf(favoriteData);
			if(mListFavorite.get(index).action == 3){
				mListFavorite.get(index).action = 2;
			}
			return false;
		}
		
		//add into local hotel list
		if (favoriteData.isHotel()) {
			StayHotelData dataH = new StayHotelData();
			dataH.name = favoriteData.name;
			dataH.lon = favoriteData.lon;
			dataH.lat = favoriteData.lat;
			dataH.address = favoriteData.address;
			dataH.countryID = favoriteData.countryID;
			dataH.pcode = favoriteData.pcode;
			StayFileHandle.getInstance().add(dataH);
		}
		
		// insert before the trailing run of eclipsed entries
		int sz = mListFavorite.size();
		int index = sz-1;
		for(int i = index; i >=2; i--){
			FavoriteData tmpdata = mListFavorite.get(i);
			if(tmpdata.isEclipse()){
				index = i - 1;
			} else {
				break;
			}
		}
		index ++;
		favoriteData.setCurrentTimeMillis(System.currentTimeMillis());
	    if(index == sz){
	    	mListFavorite.add(favoriteData);
	    	save();
	    	return true;
	    }
		mListFavorite.add(index, favoriteData);
		save();
		return true;
	}

	
	/**
	 * Indices outside the list are ignored; an entry with action 1 is dropped, any other is set to
	 * action 3 and re-appended at the end.
	 */
	public void delete(int index) {
		if (index < 0 || index >= mListFavorite.size()) {
			return;
		}
		FavoriteData favoriteData = mListFavorite.get(index);
		mListFavorite.remove(index);
		if(favoriteData.action !=  1){
			favoriteData.action = 3;
			mListFavorite.add(favoriteData);
		}
	}

	/**
	 * Unlike delete(int), saves the list (POI details removes a favourite with this alone).
	 */
	public void delete(FavoriteData fav) {
		int index = mListFavorite.indexOf(fav);
		
		if(index < 0 || index >= mListFavorite.size()){
			return;
		}
		FavoriteData favoriteData = mListFavorite.get(index);
		mListFavorite.remove(index);
		
		if(favoriteData.action !=  1){
			favoriteData.action = 3;
			mListFavorite.add(favoriteData);
		}
		save();
	}

	public boolean haveSameFav(FavoriteData fav){
		if(fav == null) return false;
		if(mListFavorite.size() < 1) return false;
		if(mListFavorite.contains(fav)){
			return true;
		}
		return false;
	}
	
	/**
	 * True only when lon is strictly between 0 and 180 and lat strictly between 0 and 90, so the
	 * reset position 180/90 and any negative coordinate fail.
	 */
	public boolean isFavPosValid(FavoriteData fav){
		LonLat pos = fav.getLl();
		if((pos.GetLon() > 0)&&(pos.GetLon() < 180)&&(pos.GetLat() > 0)&&(pos.GetLat()<90) ){
			return true;
		}
		
		return false;
	}
	

	/**
	 * Works from a copy so the live list is not changed while it is being iterated; removes each
	 * entry whose countryID matches the selected country ignoring case, then saves.
	 */
	public void removeAll(){
		
		ArrayList<FavoriteData> listLocalFav = new ArrayList<FavoriteData>();
		for(FavoriteData fav: mListFavorite){
			listLocalFav.add(fav);
		}
		
		for (int i = 0; i < listLocalFav.size(); i++) {
			FavoriteData favData = listLocalFav.get(i);
			if (favData.countryID
					.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) == 0) {
				mListFavorite.remove(favData);
			}
		}
		save();
	}
}
