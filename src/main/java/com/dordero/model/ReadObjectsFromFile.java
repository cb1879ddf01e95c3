package com.dordero.model;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Reads back what WriteObjectsToFile wrote: one ObjectOutputStream, objects back to back with no
 * count. Appends the objects in order to the caller's list and stops at the end of the file or
 * at the first unreadable object, keeping what was read.
 */
public class ReadObjectsFromFile<T> {

	@SuppressWarnings("unchecked")
	public void onReadObjectsList(String szFilePath, ArrayList<T> objsList) {
		if (szFilePath == null || szFilePath.length() == 0 || objsList == null)
			return;

		File file = new File(szFilePath);
		if (!file.exists() || !file.isFile())
			return;

		FileInputStream fileIn = null;
		ObjectInputStream objInputStream = null;
		try {
			fileIn = new FileInputStream(file);
			// one stream for the whole file: later objects may refer back to earlier ones
			objInputStream = new ObjectInputStream(fileIn);
			// The loop ends only through an exception: EOFException at the normal end, any other
			// after logging. Objects read before the exception stay in the list.
			while (true) {
				Object obj = objInputStream.readObject();
				// Null objects in the file are skipped, so the list can be shorter than the number
				// of objects written.
				if (obj != null) {
					// Unchecked cast: an object of another type is not caught here. It fails
					// later, where the caller uses the element as T.
					objsList.add((T) obj);
				}
			}
		} catch (EOFException e) {
			// end of the objects
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the ObjectInputStream also closes fileIn, so only one of the two is
				// closed.
				if (objInputStream != null)
					objInputStream.close();
				else if (fileIn != null)
					fileIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
