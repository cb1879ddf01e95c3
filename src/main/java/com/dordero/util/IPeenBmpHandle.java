/*
 * Reads images out of one packed archive file through a single shared instance. OpenFile closes
 * any previous archive, opens the new one and parses its directory into a list of name, offset and
 * length entries. GetFileSize finds an entry by binary search and makes it the current entry, and
 * ReadFile then reads that entry's bytes, so the two must be called in that order. GetBitmap and
 * GetBitmapForList do both steps and decode the bytes with BitmapFactory. GetBitmapForList also
 * keeps 72x72 decodes in a soft-reference cache that Close empties.
 */
package com.dordero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class IPeenBmpHandle {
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
		 * Byte count GetFileSize reports when above zero; otherwise nSize is used.
		 */
		int nUncompLenth;
		int nSize;
	}
	
	private static IPeenBmpHandle instance = new IPeenBmpHandle(); 
	public static IPeenBmpHandle getInstance()
	{
		return instance;
	}
	private IPeenBmpHandle()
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
	/**
	 * These fields are shared by every call on the singleton. m_curHeader is the entry last
	 * selected by GetFileSize, and ReadFile reads it.
	 */
	MyRandomAccessFile mFileReader = null;
	private ArrayList<FileReaderHeader> m_objHeaderList = new ArrayList<FileReaderHeader>();
	private FileReaderHeader m_curHeader = null;
	
	/**
	 * Returns false for a null or nonexistent path, and true once the file opens, whether or not
	 * header parsing printed an exception. Close runs first, so the previous archive's entries and
	 * cache never mix with the new one.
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
	
	/**
	 * The cache is keyed by the name exactly as passed, while lookup uppercases it. As a result
	 * "a.png" and "A.PNG" get separate cache slots even though they find the same entry.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	public Bitmap GetBitmapForList(String szFileName)
	{
		
		Bitmap bCached = null;
		if(imageCache.containsKey(szFileName))
		{
			SoftReference<Bitmap> sbitmap = imageCache.get(szFileName);
			// The garbage collector may clear a soft reference. A null here falls through to a
			// fresh decode, which then replaces the stale slot.
			bCached = sbitmap.get();
			if(bCached != null)
				return bCached;
		}

		Bitmap bitmap = GetBitmap(szFileName, 72, 72);	
		if(bitmap != null)
		{
			imageCache.put(szFileName, new SoftReference<Bitmap>(bitmap));
		}
		
		return bitmap;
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
	 * Decodes in two passes over one buffer. The first pass only fills the image bounds into
	 * options. For a list thumbnail, w*h = 72*72 = 5184 is passed with -1 to computeSampleSize,
	 * and its result becomes inSampleSize for the real decode. ARGB_4444 stores two bytes per
	 * pixel.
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
	 * Returns 0 when the name is absent and leaves m_curHeader on its previous entry, so callers
	 * must check for a positive length before calling ReadFile.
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
	 * Fills the buffer from the current entry's offset in a single read. The result is true
	 * whenever an entry is selected and the file is open.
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
		imageCache.clear();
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

		// The query is uppercased but stored names are compared as read, so only entries whose
		// names already equal the uppercase form can match. A null name throws here once the list
		// is non-empty.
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
		    // After the eight header fields the pointer is at 32, so buf covers everything from 32
		    // up to the data offset: the 20-byte entries followed by the names they point to.
		    int lLastPos = (int) mFileReader.getFilePointer();

		    int headlen = nDataOffset - lLastPos;
	        byte[] buf = new byte[headlen];
	        mFileReader.read(buf);
		    
		  // Each entry is 20 bytes of little-endian fields
		  for(int i = 0; i < nCount; i++) { 
		        // Each entry holds a name offset at bytes 0-3, a name length at byte 4, then the
		        // uncompressed length at 8-11, the data offset at 12-15 and the size at 16-19. For
		        // example, entry 2 starts at buf[40] and its data offset sits in buf[52..55].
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
		        

		        FileReaderHeader header = new FileReaderHeader();
		        
		        byte[] szFileName = new byte[cNameLenth];
		        // The name offset is an absolute file position, so subtracting 32 turns it into a
		        // buf index; a name at file offset 500 is copied from buf[468].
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
