/*
 * Singleton holding the current user's travel notes, stored as serialized YJData in RUNDIR/<user
 * name>/.upload/myyj.dat. The path is set only when the user name is longer than one character;
 * until then load and save leave the file alone. Every method except upload is synchronized on the
 * instance. upload's background thread publishes a note and then passes the result back through
 * add.
 */
package com.dordero.model;

import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.naviframe.Start;
import com.dordero.util.GenShareHtml;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class YJFileHandle {
	private static YJFileHandle instance = new YJFileHandle();
	private ArrayList<YJData> mListYJ = new ArrayList<YJData>();
	/**
	 * Recomputed on each load and save; a user name of one character or less leaves it null or at
	 * its earlier value.
	 */
	private String YJPATH=null;
	
	public YJData thisYJ;
	
	public static YJFileHandle getInstance() {
		return instance;
	}
	
	/**
	 * While no path can be set, each call runs load again, which clears the list.
	 */
	public synchronized ArrayList<YJData> getListYJ(){
		if (YJPATH == null)
		{
			load();
		}	
		return mListYJ;
	}
	
	/**
	 * mkdir makes one level at a time, so RUNDIR must already exist for the folders to be created.
	 */
	void setyjPath(){
		if(HBUserState.get().getUserName().length()>1){
			String fdir = Start.RUNDIR+"/"+HBUserState.get().getUserName();  
			File f0 = new File(fdir);
			if (!f0.exists())
				f0.mkdir();
			
			File f = new File(fdir+"/.upload");  
			if (!f.exists())
				f.mkdir();
			
			YJPATH=fdir+"/.upload"+"/myyj.dat";
		}	
	}
	
	public synchronized void load() {
		mListYJ.clear();
		setyjPath();
		
		if (YJPATH!=null){		
			ReadObjectsFromFile<YJData> readFile = new ReadObjectsFromFile<YJData>();
			readFile.onReadObjectsList(YJPATH, mListYJ);
		}			
	}
	
/**
 * Returns the upload path of the note's first picture, or "" for an out-of-range index or a note
 * without pictures.
 */
public synchronized String getImag2(int index){
		String Imag2path="";
		if (index >= 0 && index < mListYJ.size()) {
			YJData data = mListYJ.get(index);	
			if (data.piclist.size()>=1){
				YJPicData pic= data.piclist.get(0);
				Imag2path=pic.uploadLocalphoto;
			}	
		}
		
		return Imag2path;
	}

/**
 * A stored url longer than five characters counts as finished.
 */
public synchronized boolean isfinishupload(int index){
	boolean rt=false;
	if (index >= 0 && index < mListYJ.size()) {
		YJData data = mListYJ.get(index);
		if(data.url.length()>5)
			rt=true;
	}
	
	return rt;
}

	public synchronized void save() {
		setyjPath();
		if (YJPATH!=null){
			WriteObjectsToFile writeFile = new WriteObjectsToFile<YJData>();
			writeFile.onWriteObjects(YJPATH, mListYJ);
		}
		
	}
	
	public synchronized boolean add(YJData data) {
		if (data == null)
			return false;
		
		// The list is loaded first, so a save before any read keeps the notes already on file.
		int index = getListYJ().indexOf(data);
		// A note matching an existing one by id replaces it in the same position; a new note goes
		// to the front. Any non-null note is saved and returns true.
		if (index < 0){
			mListYJ.add(0, data);
		}else{
			mListYJ.remove(index);
			mListYJ.add(index,data);
		}
		
		save();
		
		return true;
	}
	
	/**
	 * Keeps the note, then uploads its photos (HBApiClient.ShareImg) and its page (GenShareHtml,
	 * HBApiClient.ShareInfo) off the UI thread, as the photo and spot shares do; the url the server
	 * gives back, saved with the note, marks it uploaded (isfinishupload).
	 */
	public void upload(final YJData data) {
		// Storing first keeps the note even if publishing fails. When the thread ends it calls add
		// again with the returned url, which replaces the same note by id and saves it.
		add(data);
		new Thread() {
			public void run() {
				GenShareHtml gen = new GenShareHtml();
				gen.setInfo(data.title, new SimpleDateFormat("yyyy-M-dd HH:mm:ss").format(new Date(data.id)), data.content);
				ArrayList<String> showPic = new ArrayList<String>();
				for (YJPicData pic : data.piclist) {
					// Each picture's server address is stored in the picture object, so it is
					// saved along with the note.
					pic.uploadNetphoto = HBApiClient.ShareImg(pic.uploadLocalphoto);
					gen.addImgContent(pic.uploadNetphoto, pic.photoDetail, pic.datetime);
					showPic.add(pic.uploadNetphoto);
				}
				data.url = HBApiClient.ShareInfo(HBUserState.get().username, showPic, data.country, data.title, gen.toHtml());
				add(data);
			}
		}.start();
	}

	public synchronized void delete(int index) {
		if (index < 0 || index >= mListYJ.size()) 
			return;
		
		mListYJ.remove(index);
		save();
	}
	
	/**
	 * Removes by id without saving. Returns true when the note is null or the list is empty, and
	 * otherwise whether a note was removed.
	 */
	public synchronized boolean delete(YJData data){
		boolean rt=true;		
		if (data!=null && mListYJ.size()>=1){
			rt=mListYJ.remove(data);	
		}
		return rt;
	}
	
	/**
	 * Matches by id only, via YJData.equals.
	 */
	public synchronized boolean haveSameFav(YJData data){
		boolean rt=false;		
		if(data!=null && mListYJ.size()>=1)
		{
			rt= mListYJ.contains(data);
		}
		return rt;
	}
	
	public synchronized void removeAll() {
		mListYJ.clear();
		save();
	}
}
