/*
 * Installs downloaded packages from the install folder under the run directory into the run
 * directory: zip files are unpacked and other files are moved. Installed items are recorded in
 * installinfo.dat through load and save. Ids installed since the process started are kept in
 * memory in newMaps. hasNewVer compares an installed item with the shared MapInfoOnFTP catalogue.
 */
package com.dordero.mappackage;

import com.dordero.mappackage.MapsJson.MapFile;
import com.dordero.mappackage.MapsJson.MapsItem;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.WriteObjectsToFile;
import com.dordero.naviframe.Start;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MapInstaller {

	private static MapInstaller instance = new MapInstaller();
	private String mSrcdir, mRundir;
	// set by the constructor during static initialization of instance
	private static String mInstallfile;
	public ArrayList<MapsItem> mMaps = new ArrayList<MapsItem>();
	/**
	 * Never saved, so isNewDownloadMap only reports ids installed since the process started.
	 */
	private ArrayList<String> newMaps = new ArrayList<String>();
	public static MapInstaller getInstance() {
		return instance;
	}

	private MapInstaller() {
		mInstallfile = Start.RUNDIR + "/" + "installinfo.dat";
		mRundir = Start.RUNDIR + "/";
		mSrcdir = mRundir + "/install/";
		load();
	}

	public void changeSDPath( String sdpath ){
		mInstallfile = sdpath + "/" + "installinfo.dat";
		mRundir = sdpath +"/";
		mSrcdir = mRundir + "/install/";
		load();
	}
	
	public boolean hasInstallMaps() {
		return mMaps.size() > 0;
	}
		
	/**
	 * Each source path must resolve inside mSrcdir and each moved file's target inside mRundir,
	 * otherwise that file is skipped. The result is 1 whatever the unzip or move returned.
	 */
	public int install(MapsItem item) {
		if( item!=null && item.id != null && !newMaps.contains(item.id)  )
			newMaps.add(item.id);
		
		for (MapFile mf : item.files) {
			String srcfile = mSrcdir + mf.sf;
			if (!isInside(mSrcdir, srcfile))
				continue;
			if (mf.sf.endsWith("zip")) {
				installzip(srcfile, mRundir);
			} else {
				String destfile = getDestFile(mf.sf, item.id);
				if (!isInside(mRundir, destfile))
					continue;
				intallother(srcfile, destfile);
			}
		}
		// Removing an equal entry first (same name and id) replaces the old record with this
		// object and moves it to the end.
		if( isInstalled(item)) mMaps.remove(item);
		mMaps.add(item);
		save();
		return 1;
	}

	public boolean isInstalled( MapsItem item ){
		return mMaps.contains(item);
	}
	
	/**
	 * Finds the installed item by id, ignoring case, then the catalogue entry by its name; an
	 * unnamed install is reported as not outdated.
	 */
	public boolean hasNewVer( MapsItem mi ){
		MapsItem item = null;
		for( MapsItem mm : mMaps ){
			if( mm.id.compareToIgnoreCase(mi.id)==0 ){
				item = mm;
				break;
			}
		}
		if( item==null || item.name.length()==0 ) return false;
		MapsJson mj = MapInfoOnFTP.getInstance().getMapsJson();
		MapsItem mapOnftp = mj.get(item.name);
		if( item.isNewVer(mapOnftp) ){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isInstalled( String id  ){
		if( id!= null && id.length()!=0 ){
			for( MapsItem ma: mMaps ){
				if( ma.id.compareToIgnoreCase(id)==0 )
					return true;
			}
		}
		return false;
	}
	
	private static boolean isInside( String base, String path ){
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			if( !b.endsWith(File.separator) ) b = b + File.separator;
			return p.startsWith(b);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Drops the id and one separator: sf "city/data/a.dat" with id "city" gives mRundir +
	 * "data/a.dat".
	 */
	private String getDestFile( String sf, String id ){
		String ret = sf.substring(id.length()+1);
		String destFile = mRundir + ret;
		return destFile;
	}
	
	private boolean intallother(String filename, String destfile) {
		preparePath(destfile);
		return movefile(filename, destfile);
	}

	/**
	 * Entry names are decoded as "gbk"; the archive is deleted only when Unzip reports success, so
	 * a failed archive stays in place.
	 */
	private boolean installzip(String filename, String destdir) {
		boolean ret = MQunzipManager.Unzip(filename, "gbk", destdir);
		if (ret) {
			File f = new File(filename);
			f.delete();
		}
		return ret;
	}

	private boolean movefile(String srcfile, String destfile) {
		File f = new File(srcfile);
		File fnew = new File(destfile);
		// An old copy at the target is deleted before renameTo.
		if( fnew.exists() ) fnew.delete();
		boolean ret = f.renameTo(fnew);
		return ret ;
	}

	private void load() {
		mMaps.clear();
		ReadObjectsFromFile<MapsItem> readFile = new ReadObjectsFromFile<MapsItem>();
		readFile.onReadObjectsList(mInstallfile, mMaps);
	}
	
	public void save() {
		WriteObjectsToFile<MapsItem> writeFile = new WriteObjectsToFile<MapsItem>();
		writeFile.onWriteObjects(mInstallfile, mMaps);
	}
	
	/**
	 * "/a/b/c.dat" gives the folder "/a/b/", which is created with any missing parents.
	 */
	private void preparePath(String fname) {
		String[] fs = fname.split("/");
		if (fs == null || fs.length < 1)
			return;
		String name = fs[fs.length - 1];
		String path = fname.substring(0, fname.length() - name.length());
		File f = new File(path);
		if (!f.exists() || !f.isDirectory()) {
			f.mkdirs();
		}
	}

	public boolean isNewDownloadMap( String id ){
		if( id==null || id.length()==0 ){
			return false;
		}
		if( newMaps.contains(id) ) return true;
		return false;
	}
}
