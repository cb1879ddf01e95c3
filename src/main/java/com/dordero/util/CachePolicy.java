/*
 * Remembers when each key was last marked, and reports a key as cached only within the same clock
 * hour as that mark. The map is saved to cachenet.dat in the run directory with Java
 * serialization. The singleton loads it on creation, and both addKey and an expired isCached write
 * it back. Read errors are printed and leave an empty map; write errors are printed and leave
 * changes in memory only.
 */
package com.dordero.util;

import com.dordero.naviframe.Start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CachePolicy implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Declared before instance, so the path is already set when the constructor's load reads it;
	 * static initialisers run in order.
	 */
	private static String CACHEPATH = Start.RUNDIR + "/cachenet.dat";
	
	private static CachePolicy instance = new CachePolicy();

	
	private  Map<String, Date> maps = new HashMap<String, Date>();
	
	private CachePolicy()
	{
		load();
	}
	
	
	 /**
	  * Deletes any old file and writes the whole map; nothing happens for a null path or map.
	  */
	 public   void writeCacheMap(String path, Map<String, Date> obj) {
	        if (path != null && obj != null) {
	            File file = new File(path);
	            if (file.exists()) {
	                file.delete();
	            }
	            try {
	                ObjectOutputStream objOutPutStream = new ObjectOutputStream(new FileOutputStream(file));
	                objOutPutStream.writeObject(obj);
	                objOutPutStream.close();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	 
	 
	/**
	 * Gives an empty map for a null path, a missing file, no data after the stream header, or any
	 * read failure.
	 */
	private  Map<String, Date> readCacheMap(String path) {
        Map<String, Date> obj = new HashMap<String, Date>();
        if (path == null) {
            return obj;
        }
        File file = new File(path);
        ObjectInputStream objInputStream;
        if (file != null && file.exists()) {
            try {
                FileInputStream f_in = new FileInputStream(file);
                objInputStream = new ObjectInputStream(f_in);
                // Checked after ObjectInputStream has read the stream header, so a file holding
                // only the header yields an empty map.
                if (f_in.available() > 0) {
                    obj = (Map<String, Date>) objInputStream.readObject();
                }
                objInputStream.close();
                return obj;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
	 
	 public void save()
	 {
		 writeCacheMap(CACHEPATH, maps);
	 }
	 
	 private void load()
	 {
		 maps = readCacheMap(CACHEPATH);
	 }
	 
	 
	 public static CachePolicy get()
	 {
		 return instance;
	 }
	 
	 /**
	  * Stamps the key with the current time and rewrites the file on every call; an existing key's
	  * stamp is replaced.
	  */
	 public void addKey( String key )
	 {
		 Date date = new Date();
		 maps.put(key, date );
		 
		 save();
	 }
	 
	 /**
	  * Null or empty keys are never cached. A stale stamp clears every key, not just this one;
	  * e.g. a key added at 10:59 and checked at 11:00 returns false and empties the map.
	  */
	 public boolean isCached( String key )
	 {
		 if( key == null || key.length() == 0 )
			 return false;
		 
		 Date time = maps.get(key);
		 if( time == null )
			 return false;
		 else
		 {
			 Date curTime = new Date();
			 
			 if( isSameHour( time, curTime ) )
			 {				 
				 return true;
			 }
			 else
			 {
				 maps.clear();
				 
				 save();
				 
				 return false;
			 }
		 }
	 }
		
	 /**
	  * Compares year, month, day of month and hour in the default time zone; minutes are ignored,
	  * so 10:00 and 10:59 match.
	  */
	 private boolean isSameHour( Date time, Date curTime )
	{
		 if( time.getYear() != curTime.getYear())
			 return false;
		 
		 if( time.getMonth() != curTime.getMonth())
			 return false;
		 
		 if( time.getDate() != curTime.getDate())
			 return false;
		 
		 if( time.getHours() != curTime.getHours())
			 return false;
		 
		 return true;
	}
}
