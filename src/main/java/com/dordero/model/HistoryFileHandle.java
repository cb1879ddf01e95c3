/*
 * Keeps the destination history as one shared list, newest first, read from historydest.dat under
 * the run directory at construction and written back by save(). Alongside it, mNativeHistory holds
 * the entries whose countryID matches curCountry and is rebuilt by reFilterNative() after each
 * change. curCountry stays null until getNativeHistory() is first called, so the native list is
 * empty until then.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

public class HistoryFileHandle {
	/**
	 * HISTORYPATH must stay above instance, since static fields initialize in order and the
	 * constructor's load() reads it.
	 */
	private static String HISTORYPATH = Start.RUNDIR+"/historydest.dat";
	private static HistoryFileHandle instance = new HistoryFileHandle();
	private ArrayList<HistoryData> mListHistory = new ArrayList<HistoryData>(); 

	private String curCountry = null;
	//current Country Data
	ArrayList<HistoryData> mNativeHistory = new ArrayList<HistoryData>(); 

	public HistoryFileHandle() {
		load();
	}

	public static HistoryFileHandle getInstance() {
		return instance;
	}

	public ArrayList<HistoryData> getListHistory(){
		return mListHistory;
	}
	
	@SuppressWarnings("unchecked")
	public void load(){
		mListHistory.clear();
		ReadObjectsFromFile<HistoryData> readFile = new ReadObjectsFromFile<HistoryData>();
		readFile.onReadObjectsList(HISTORYPATH, mListHistory);
		reFilterNative();
	}

	public void save(){
		WriteObjectsToFile writeFile = new WriteObjectsToFile();
		writeFile.onWriteObjects(HISTORYPATH, mListHistory);
	}

	public boolean add(HistoryData historyData) {
		if (historyData == null) {
			return false;

		}
		historyData.countryID = Start.getInstance().mSelectedCountryID;
		
		// An equal entry (same name and position) is removed first, so revisiting a place moves it
		// to the front instead of duplicating it; this match is made before the name is filled in
		// below.
		int index = mListHistory.indexOf(historyData);

		if (index >= 0) {
			delete(index);
		}

		String strName ;
		// An empty name or the placeholder literal is replaced by the position's text from
		// getposInfo(), with '*' turned into spaces and the ends trimmed.
		if(historyData.name.length() < 1 || historyData.name.compareTo("当前位置") == 0){
			historyData.name = Start.getInstance().getposInfo(new LonLat(historyData.lon, historyData.lat));
		    strName = historyData.name;
		  	strName = strName.replace("*", " ");
		  	strName = strName.trim();
		  	historyData.name = strName;
		}
		
		historyData.setCurrentTimeMillis(System.currentTimeMillis());
		
		mListHistory.add(0, historyData);
		
		// One entry is added per call, so dropping the last, oldest entry once the list reaches
		// 501 brings it back to 500.
		if (mListHistory.size() > 500) {
			delete(mListHistory.size()-1);
	    }
		
		save();
		reFilterNative();
		return true;
	}

	/**
	 * Neither delete overload saves; out-of-range indices are ignored, and the native list is
	 * rebuilt either way.
	 */
	public void delete(int index) {
		if (index >= 0 && index < mListHistory.size()) {
			mListHistory.remove(index);
		}
		reFilterNative();
	}


	public boolean delete(HistoryData hist){
		boolean result = true;
		
		// A null argument or an empty list returns true without any change.
		if((hist == null) || (mListHistory.size() < 1)){
			return result;
		}
		
		result = mListHistory.remove(hist);
		reFilterNative();
		return result;
	}

	public boolean haveSameFav(HistoryData hist){
		if(hist == null) return false;
		if(mListHistory.size() < 1) return false;
		if(mListHistory.contains(hist)){
			return true;
		}
		return false;
	}
	
	
	public void removeAll(){
		
		ArrayList<HistoryData> listLocalHist = new ArrayList<HistoryData>();
		for(HistoryData hist: mListHistory){
			listLocalHist.add(hist);
		}
		
		for (int i = 0; i < listLocalHist.size(); i++) {
			HistoryData histData = listLocalHist.get(i);
			if (histData.countryID
					.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) == 0) {
				mListHistory.remove(histData);
			}
		}
		
		reFilterNative();
		save();
	}

	/**
	 * Returns the live filtered list, rebuilt in place on the first call and whenever the selected
	 * country differs, ignoring case, from the one last used.
	 */
	public ArrayList<HistoryData> getNativeHistory(){
		if (curCountry == null) {
			curCountry = new String(Start.getInstance().mSelectedCountryID);
			reFilterNative();
		}
		if (curCountry.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) != 0) {
			curCountry = new String(Start.getInstance().mSelectedCountryID);
			reFilterNative();
		}
		
		return mNativeHistory;
	}
	
	/**
	 * Saves the list without this country's entries, and leaves the native list empty until the
	 * next refilter; a null curCountry throws.
	 */
	public void clearNativeHistory(){
		mNativeHistory.clear();
		int i,total = mListHistory.size();
		
		// Walks backward so removing by index does not shift entries still to be visited.
		for(i = total-1; i >= 0; i--){
			HistoryData histData = mListHistory.get(i);
			if(histData.countryID.compareToIgnoreCase(curCountry) == 0){
				mListHistory.remove(i);
			}
		}
		save();
	}
	
	private void reFilterNative(){
		mNativeHistory.clear();
		
		if (curCountry == null) {
			return ;
		}
		
		for (HistoryData histData: mListHistory) {
			if(histData.countryID.compareToIgnoreCase(curCountry) == 0){
				mNativeHistory.add(histData);
			}
		}
	}
}
