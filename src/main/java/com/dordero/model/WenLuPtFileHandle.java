/*
 * Keeps a list of WenLuPt entries in memory and stores it as serialized objects in wenlu.dat under
 * Start.RUNDIR. The list stays empty until load is called. add and both delete methods rewrite the
 * whole file after each change, while checkList changes only memory. getList returns the live list
 * itself.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.io.File;
import java.util.ArrayList;

public class WenLuPtFileHandle {
	private static String WENLUPATH = Start.RUNDIR + "/wenlu.dat";
	private static WenLuPtFileHandle instance = new WenLuPtFileHandle();
	private ArrayList<WenLuPt> mListWenLu = new ArrayList<WenLuPt>();		
	
	private WenLuPtFileHandle() {
	}

	public static WenLuPtFileHandle G() {
		return instance;
	}	
	
	public void load() {
		mListWenLu.clear();
		ReadObjectsFromFile<WenLuPt> readFile = new ReadObjectsFromFile<WenLuPt>();
		readFile.onReadObjectsList(WENLUPATH, mListWenLu);					
	}
	
	/**
	 * Skips null and any entry already equal to one in the list; otherwise stamps the current time
	 * and inserts it at the front, newest first.
	 */
	public void add(WenLuPt pt) {
		if (pt == null || mListWenLu.contains(pt)) {
			return;
		}		
		pt.data.setCurrentTimeMillis(System.currentTimeMillis());		
		mListWenLu.add(0, pt);	
		save();
	}
	
	/**
	 * An out-of-range index returns without saving.
	 */
	public void delete(int index) {
		if (index < 0 || index >= mListWenLu.size()) {
			return;
		}
		
		mListWenLu.remove(index);
		save();
	}	

	/**
	 * Saves even when the entry was not in the list.
	 */
	public void delete(WenLuPt pt) {
		mListWenLu.remove(pt);
		save();
	}	

	
	/**
	 * Keeps only entries whose notepath file exists, in a new list; the result is not saved until
	 * the next save.
	 */
	public void checkList(){
		ArrayList<WenLuPt> listWenLu = new ArrayList<WenLuPt>();
		for (int i=0; i<mListWenLu.size(); i++){
			WenLuPt data = mListWenLu.get(i);
			File file0 = new File(data.notepath);
			if (file0.exists()){	
				listWenLu.add(data);
			}					
		}
		mListWenLu=listWenLu;
	}
	
	public ArrayList<WenLuPt> getList(){
		return mListWenLu;
	}
	
	public void save() {
		WriteObjectsToFile writeFile = new WriteObjectsToFile<WenLuPt>();
		writeFile.onWriteObjects(WENLUPATH, mListWenLu);
	}
}
