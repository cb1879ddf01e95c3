/*
 * Parses a JSON map catalogue into header strings (org, host, quarter, ver) and a list of
 * MapsItem, each with MapFile entries. Every file key becomes sf, and host + key becomes its url.
 * parseJson fills maps. parseDiffJson returns update entries with their required version, sets the
 * header fields and leaves maps alone; combineUpdateDatas then swaps matching entries into maps by
 * id. MapsItem and MapFile are Serializable, which is how the downloader and installer save them
 * to disk.
 */
package com.dordero.mappackage;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsJson {
	private String org = "";
	private String host = "";
	private String quarter = "";
	private String ver = "";
	public static class DiffMapsItem{
		public String requireVer;
		public MapsItem item;
	}
	
	public String getOrg() {
		return org;
	}
	
	public String getQuarter() {
		return quarter;
	}
	
	/**
	 * clean empties host, so a failed parse leaves the catalogue invalid.
	 */
	public boolean isValid(){
		return host.length()>0;
	}
	
	boolean isNewMap( MapsJson mj ){
		boolean isvalid = isValid();
		boolean mjisvalid = mj.isValid();
		if( mjisvalid && !isvalid ) return true;
		// Quarters compare as strings, ignoring case, with no numeric reading.
		if( mjisvalid && quarter.compareToIgnoreCase(mj.quarter)<0 ) return true;
		return false;
	}
	
	void clean(){
		maps.clear();
		org = "";
		host = "";
		quarter = "";
		ver = "";
	}
	
	public void combineUpdateDatas( ArrayList<MapsItem> items ){
		if( items == null || items.size()==0 ) return;
		for( MapsItem item : items ){
			combineUpdateData(item);
		}
	}
	
	/**
	 * Only replaces an existing entry with the same id (case-sensitive); an update with no match
	 * is dropped. The break is needed because the list was just changed inside the for-each.
	 */
	private void combineUpdateData( MapsItem item ){
		for( MapsItem mitem : maps ){
			if( mitem.id.compareTo(item.id)==0 ){
				maps.remove(mitem);
				maps.add(item);
				break;
			}
		}
	}
	
	/**
	 * On a JSON error, returns the entries parsed so far; the header fields may already be
	 * overwritten.
	 */
	public ArrayList<DiffMapsItem> parseDiffJson( String res ){
		ArrayList<DiffMapsItem> ditems = new ArrayList<MapsJson.DiffMapsItem>();
		try {
			JSONObject jroot = new JSONObject( res );
			org = jroot.getString("org");
			host = jroot.getString("host");
			quarter = jroot.getString("quarter");
			ver = jroot.getString("ver");
			JSONArray jmaps = jroot.getJSONArray("maps");
			int len = jmaps.length();
			for( int i=0; i<len; i++ ){
				JSONObject jmap = jmaps.getJSONObject(i);
				DiffMapsItem ditem = new DiffMapsItem();
				MapsItem item = new MapsItem();
				item.id = jmap.getString("id");
				item.name = jmap.getString("name");
				item.size = jmap.getLong("size");
				item.ver = jmap.getString("verday");
				ditem.requireVer = jmap.getString("requirever");
				JSONObject jfiles = jmap.getJSONObject("file");
				Iterator<?> fileIter = jfiles.keys();
				while( fileIter.hasNext() ){
					MapFile mf = new MapFile();
					String key = fileIter.next().toString();
					mf.size = jfiles.getInt(key);
					// host and key are joined with no separator, so host must end with one.
					mf.url = host+key;
					mf.sf = key;
					item.files.add(mf);
				}
				ditem.item = item;
				ditems.add(ditem);
			}
			return ditems;
		} catch (JSONException e) {
			e.printStackTrace();
			return ditems;
		}
	}
	
	public ArrayList<MapsItem> maps = new ArrayList<MapsJson.MapsItem>();
	
	public void parseJson( String res ){
		maps.clear();
		try {
			JSONObject jroot = new JSONObject( res );
			org = jroot.getString("org");
			host = jroot.getString("host");
			quarter = jroot.getString("quarter");
			ver = jroot.getString("ver");
			JSONArray jmaps = jroot.getJSONArray("maps");
			int len = jmaps.length();
			for( int i=0; i<len; i++ ){
				JSONObject jmap = jmaps.getJSONObject(i);
				MapsItem item = new MapsItem();
				item.id = jmap.getString("id");
				item.name = jmap.getString("name");
				item.size = jmap.getLong("size");
				item.ver = jmap.getString("verday");
				JSONObject jfiles = jmap.getJSONObject("file");
				Iterator<?> fileIter = jfiles.keys();
				while( fileIter.hasNext() ){
					MapFile mf = new MapFile();
					String key = fileIter.next().toString();
					mf.size = jfiles.getInt(key);
					mf.url = host+key;
					mf.sf = key;
					item.files.add(mf);
				}
				maps.add(item);
			}
		} catch (JSONException e) {
			// A failure anywhere also wipes the items parsed before it.
			clean();
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches by name, ignoring case; a null or unknown name gives null.
	 */
	public MapsItem get( String byName ){
		if( byName!= null ){
			for( MapsItem item : maps ){
				if( item.name.compareToIgnoreCase(byName)==0 )
					return item;
			}
		}
		return null;
	}
	
	public MapsItem getBase(){
		for( MapsItem item : maps ){
			if( item.id.compareToIgnoreCase("base")==0 )
				return item;
		}
		return null;
	}
	
	public static class MapsItem implements Serializable {
		/**
		 * Saved files are read back with this id, so changing it makes them unreadable.
		 */
		private static final long serialVersionUID = 3L;
		public MapsItem(){
			
		}
		public long size =0;
		public long cursize = 0;
		public boolean paused = false;
		public String name = "";
		public String id = "";
		public String ver = "";
		public String getSizeShow() {
			DecimalFormat df = new DecimalFormat();			
			df.setMaximumFractionDigits(1);
			df.setMinimumFractionDigits(0);
			// 1572864 bytes gives "1.5M"; 2097152 gives "2M", since trailing zeros are dropped.
			double mb = size / 1024.0/1024.0;
			String size = df.format(mb) + "M";
			return size;
		}
		public boolean hasDownloaded() {
			return cursize==size;
		}
		
		/**
		 * Only name and id count, both case-sensitive, so the contains and remove calls in the
		 * downloader and installer ignore size, progress and paused.
		 */
		@Override
		public boolean equals(Object o) {
			if( this ==o ) 
				return true;
			if( o==null )
				return false;
			if( getClass()!=o.getClass() )
				return false;
			MapsItem other = (MapsItem)o;
			if( name.compareTo(other.name)!=0 )
				return false;
			if( id.compareTo(other.id)!=0 )
				return false;
			return true;
		}
		public ArrayList<MapFile> files = new ArrayList<MapsJson.MapFile>();
		/**
		 * Files are copied one by one; paused is not copied and stays false.
		 */
		public MapsItem copy() {
			MapsItem it = new MapsItem();
			it.name = this.name;
			it.cursize = this.cursize;
			it.size = this.size;
			it.id = this.id;
			it.ver = this.ver;
			for( MapFile mf : files ){
				MapFile mff = new MapFile();
				mff.cursize = mf.cursize;
				mff.sf = mf.sf;
				mff.size = mf.size;
				mff.url = mf.url;
				it.files.add(mff);
			}
			return it;
		}
		/**
		 * Versions compare as strings; an empty own version is always older, and a missing new
		 * version never counts as newer.
		 */
		public boolean isNewVer( MapsItem newItem ) {
			if( newItem == null || newItem.ver==null || newItem.ver.length()==0 )
				return false;
			if( (ver.length()==0) || ( ver.compareTo(newItem.ver)<0 ) ){
				return true;
			}else{
				return false;
			}				
		}
	} 
	
	public static class MapFile implements Serializable{
		private static final long serialVersionUID = 1L;
		public MapFile(){
			
		}
		public String url = "";
		public String sf = "";
		/**
		 * File sizes are int while item sizes are long.
		 */
		public int size = 0;
		public int cursize = 0;
	}
}
