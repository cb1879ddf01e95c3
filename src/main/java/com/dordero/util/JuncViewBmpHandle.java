/*
 * Reads images out of one packed archive file through a single shared instance. OpenFile closes
 * any previous archive and parses the directory into name, offset and length entries, stopping at
 * the first entry whose name length is below one. GetFileSize finds an entry by binary search and
 * makes it the current entry, and ReadFile reads that entry's bytes, so GetFileSize must come
 * first. The two GetBitmap methods chain these steps and decode the bytes with BitmapFactory, the
 * second one downsampling.
 */
package com.dordero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class JuncViewBmpHandle {
	/**
	 * 文件头结构
	 */
	public class FileReaderHeader
	{
		String strFileName;
		/**
		 * Absolute file offset of the entry's bytes; ReadFile seeks here.
		 */
		int nPos;
		/**
		 * Reported by GetFileSize when above zero; otherwise nSize is used.
		 */
		int nUncompLenth;
		int nSize;
	}
	
	private static JuncViewBmpHandle instance = new JuncViewBmpHandle(); 
	public static JuncViewBmpHandle getInstance()
	{
		return instance;
	}
	private JuncViewBmpHandle()
	{}
	
	public class MyRandomAccessFile extends RandomAccessFile {

		public MyRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}
		
		// Reads a little-endian 32-bit integer
		public int readMyInt() {
	        byte[] buffer = new byte[4];
	        try {
				if (read(buffer, 0, buffer.length) != buffer.length) {
				    throw new EOFException();
				}
			} catch (EOFException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return (((buffer[3] & 0xff) << 24) + ((buffer[2] & 0xff) << 16) + ((buffer[1] & 0xff) << 8) + ((buffer[0] & 0xff) << 0));
	    }
	}
	MyRandomAccessFile mFileReader = null;
	private ArrayList<FileReaderHeader> m_objHeaderList = new ArrayList<FileReaderHeader>();
	/**
	 * The entry last selected by GetFileSize. It is read by ReadFile and kept across a failed
	 * lookup.
	 */
	private FileReaderHeader m_curHeader = null;
	
	/**
	 * Returns false for a null or nonexistent path and true once the file opens, even if header
	 * parsing printed an exception. Calling Close first drops the previous archive's entries.
	 */
	public boolean OpenFile(String szFilePath)
	{
		boolean bResult = false;
		Close();
		if (szFilePath == null) {
			return false;
		}

		File file = new File(szFilePath);
		if (file == null || !file.exists())
		{
			return false;
		}

		try {
			mFileReader= new MyRandomAccessFile(file, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(mFileReader != null)
		{	
			ReadHeaderData();
			bResult = true;
		}
		return bResult;
	}
	
	public Bitmap GetBitmap(String szFileName)
	{
		Bitmap bitmap = null;
		int nLength = GetFileSize(szFileName);
		if (nLength > 0)
		{
			byte[] btbuffer = new byte[nLength];
			if (ReadFile(btbuffer))
			{
				bitmap = BitmapFactory.decodeByteArray(btbuffer,0,btbuffer.length);
			}
		}
		return bitmap;
	}
	
	/**
	 * First decodes only the bounds, then passes w*h with -1 to computeSampleSize and uses the
	 * result as inSampleSize for the real decode. For example, 100x100 passes 10000. ARGB_4444
	 * stores two bytes per pixel.
	 */
	public Bitmap GetBitmap(String szFileName, int w, int h )
	{
		Bitmap bitmap = null;
		int nLength = GetFileSize(szFileName);
		if (nLength > 0)
		{
			byte[] btbuffer = new byte[nLength];
			if (ReadFile(btbuffer))
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(btbuffer, 0, btbuffer.length, options);
				options.inSampleSize = ImgFileToBitmap.computeSampleSize(options, -1, w*h);
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeByteArray(btbuffer,0,btbuffer.length, options);
			}
		}
		return bitmap;
	}
	/**
	 * Returns 0 for an absent name and leaves the previous current entry in place, so a positive
	 * result must be checked before ReadFile.
	 */
	public int GetFileSize(String szFileName)
	{		
		int nLength = 0;
		int index = FindFile(szFileName);
		
		if (index < 0)
		{
		}else {
			m_curHeader = m_objHeaderList.get(index);
			
			if (m_curHeader.nUncompLenth > 0)
			{
				nLength = m_curHeader.nUncompLenth;
			}
			else
			{
				nLength = m_curHeader.nSize;
			}
		}
		return nLength;
	}
	
	/**
	 * Reads the current entry's bytes from its offset in one read. The result is true whenever an
	 * entry is selected and the file is open.
	 */
	public boolean ReadFile(byte[] buffer)
	{
		boolean bResult = false;;
		if (m_curHeader != null && mFileReader != null)
		{
			try {
				mFileReader.seek(m_curHeader.nPos);
				mFileReader.read(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
			bResult = true;
		}
		return bResult;

	}
	
	public void Close()
	{
		if (m_objHeaderList != null)
		{
			m_objHeaderList.clear();
		}
		try {
			if(mFileReader != null)
			{
				mFileReader.close();
				mFileReader = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private int FindFile(String szFileName)
	{
		int nIndex = -1;
		int nCount = m_objHeaderList.size();
		if (nCount <= 0)
		{
			return nIndex;
		}

		// Only stored names equal to the uppercased query can match, and a null name throws here
		// when the list is non-empty.
		szFileName = szFileName.toUpperCase();

		nIndex = QuichSearch(0, nCount, szFileName);

		return nIndex;
	}
	
	// Binary search over the header list, which is sorted by file name
	private int QuichSearch(int nIndexL, int nIndexR, String strFileName)
	{
		int nIndexFind = -1;
		FileReaderHeader tagHeader;


		if (nIndexL <= nIndexR)
		{
			do {
				int nIndexTemp = (nIndexL + nIndexR) >> 1;

				tagHeader = m_objHeaderList.get(nIndexTemp);
				int nResult = strFileName.compareTo(tagHeader.strFileName);
				if (nResult == 0) 
				{
					nIndexFind = nIndexTemp;
					break;
				}
				else if (nIndexTemp == nIndexL || nIndexTemp == nIndexR) 
				{
					break;
				}
				else 
				{
					if (nResult > 0)
					{
						nIndexL = nIndexTemp;
					}
					else
					{
						nIndexR = nIndexTemp;
					}
				}
			}while (nIndexR != nIndexL);
		}
		return nIndexFind;
	}
	
	private void ReadHeaderData() {

		try {
		    byte[]	szCorp = new byte[8];
		    byte[]	szVer = new byte[8];
		    mFileReader.read(szCorp);		//start 0
		    mFileReader.read(szVer);		//start 8
		    
		    mFileReader.readMyInt();		//start 16
		    mFileReader.readMyInt();		//start 20
		    int nCount = mFileReader.readMyInt();
		    int nDataOffset = mFileReader.readMyInt();
		    // The pointer is at 32 after the eight header fields, so buf holds the entries and
		    // names up to the data offset.
		    int lLastPos =(int) mFileReader.getFilePointer();

		    int headlen = nDataOffset - lLastPos;
	        byte[] buf = new byte[headlen];
	        mFileReader.read(buf);
		    
		   // Each entry is 20 bytes of little-endian fields
		   for(int i = 0; i < nCount; i++) { 
		        // In each 20-byte entry, bytes 0-3 hold the name offset, byte 4 the name length,
		        // 8-11 the uncompressed length, 12-15 the data offset and 16-19 the size.
		        int bufpos = i * 20;
	            int nFileNamePos = ((buf[bufpos + 3] & 0xff) << 24) + ((buf[bufpos + 2] & 0xff) << 16)
	                                            + ((buf[bufpos + 1] & 0xff) << 8) + ((buf[bufpos] & 0xff) << 0);
	            byte cNameLenth = buf[i*20+4];
	            byte cFiller1 = buf[i*20+4+1];
	            bufpos = i*20+8;
	            int nUncompLenth = ((buf[bufpos + 3] & 0xff) << 24) + ((buf[bufpos + 2] & 0xff) << 16)
                        + ((buf[bufpos + 1] & 0xff) << 8) + ((buf[bufpos] & 0xff) << 0);
		        bufpos = i*20+12;
		        int nPos = ((buf[bufpos + 3] & 0xff) << 24) + ((buf[bufpos + 2] & 0xff) << 16)
                        + ((buf[bufpos + 1] & 0xff) << 8) + ((buf[bufpos] & 0xff) << 0);
		        bufpos = i*20+16;
		        int nSize = ((buf[bufpos + 3] & 0xff) << 24) + ((buf[bufpos + 2] & 0xff) << 16)
                        + ((buf[bufpos + 1] & 0xff) << 8) + ((buf[bufpos] & 0xff) << 0);
		        
		        // An entry with a name length below one ends parsing, and no later entries are
		        // added even if nCount is larger.
		        if(cNameLenth < 1)
		            break;

		        FileReaderHeader header = new FileReaderHeader();
		        
		        byte[] szFileName = new byte[cNameLenth];
		        // The absolute name offset minus 32 gives the buf index, e.g. file offset 500 maps
		        // to buf[468].
		        System.arraycopy(buf, nFileNamePos - lLastPos,szFileName,0,cNameLenth);
		        header.strFileName = new String(szFileName, "UTF-8");         
		        header.nUncompLenth = nUncompLenth;
                header.nPos = nPos;
                header.nSize = nSize;
		        //Add to list
                m_objHeaderList.add(header);
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
