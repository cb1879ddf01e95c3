/*
 * Replaces a file with a series of objects written one after another into a single
 * ObjectOutputStream. The list overload converts to an array and delegates.
 */
package com.dordero.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class WriteObjectsToFile<T> {
	/**
	 * Null path or array does nothing. The old file is deleted before opening, so a failed write
	 * can leave no file. I/O errors are only printed.
	 */
	public void onWriteObjects(String szFilePath, T[] objs) {
		
		if (szFilePath == null || objs == null)
			return;
    	
	    // rewrite the file
	    File file = new File(szFilePath);
        if (file.exists())
            file.delete();                
            
        // write object one by one
        try {
        	ObjectOutputStream objOutPutStream = new ObjectOutputStream(
        													new FileOutputStream(file));        	
        	for (T obj : objs) {        		
        		objOutPutStream.writeObject(obj);
        	}        		            
            objOutPutStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	public void onWriteObjects(String szFilePath, ArrayList<T> objsList) {
		if (szFilePath != null && objsList != null) {
			// The list's array is passed on as-is; the loop only needs each element as an object
			// to write.
			onWriteObjects(szFilePath, (T[])objsList.toArray());
		}
	}
}
