package com.dordero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Decodes the tour-book pictures. A picture path is <RUNDIR>/tourbook/<country>/<name>: a plain
 * file there is decoded as it is; otherwise the picture is the entry <NAME> (upper case) of the
 * archive <RUNDIR>/tourbook/<country>.bmf, which has the layout JuncViewBmpHandle reads (a 32-byte
 * header ending with the entry count and the data offset, then 20-byte little-endian directory entries:
 * name offset, name length, uncompressed length, data position, size).
 */
public class ImgFileToBitmap {

	/** Directory of the archive read last: upper-cased entry name to {position, length}. */
	private static String sArchivePath = null;
	/**
	 * Together with sArchivePath, this tells whether sEntries still matches the archive file on
	 * disk.
	 */
	private static long sArchiveModified = 0;
	private static HashMap<String, int[]> sEntries = new HashMap<String, int[]>();

	/** The picture at path, or null when there is none or it does not decode. */
	public static Bitmap decodeBmfBitmap(String path) {
		return decodeBmfBitmap(path, 0, 0);
	}

	/**
	 * As decodeBmfBitmap(String), sampled down toward w*h pixels when both are above 0.
	 */
	public static Bitmap decodeBmfBitmap(String path, int w, int h) {
		byte[] data = readPicture(path);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (w > 0 && h > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// Example: a 1600x1200 picture asked at 160x120 gives a pixel bound of
			// sqrt(1920000/19200) = 10, which is rounded up to a sample size of 16.
			options.inSampleSize = computeSampleSize(options, -1, w * h);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** Whether there is a picture at path, as a plain file or as an archive entry. */
	public static boolean isBmfBitmap(String path) {
		if (path == null || path.length() < 1) {
			return false;
		}
		if (new File(path).isFile()) {
			return true;
		}
		File file = new File(path);
		synchronized (ImgFileToBitmap.class) {
			// The archive fields are shared between threads, so loading and lookup happen under
			// one lock.
			return loadArchive(archivePathOf(file)) && sEntries.containsKey(file.getName().toUpperCase());
		}
	}

	/**
	 * Sample size that brings the picture under maxNumOfPixels and keeps its smaller side at
	 * least minSideLength (-1 or 0: no limit): a power of two up to 8, then a multiple of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Rounds up to a multiple of 8, e.g. 10 gives 16 and 17 gives 24.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		boolean noPixelLimit = maxNumOfPixels <= 0;
		boolean noSideLimit = minSideLength <= 0;
		int lowerBound = noPixelLimit ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// Without a side limit the cap is 128, so a pixel bound above 128 is returned as is.
		int upperBound = noSideLimit ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins and the smaller side may end up under
		// minSideLength.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (noPixelLimit && noSideLimit) {
			return 1;
		} else if (noSideLimit) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	private static String archivePathOf(File file) {
		// Example: ".../tourbook/cn/a.jpg" gives ".../tourbook/cn.bmf".
		return file.getParent() + ".bmf";
	}

	private static byte[] readPicture(String path) {
		if (path == null || path.length() < 1) {
			return null;
		}
		File file = new File(path);
		if (file.isFile()) {
			// An empty file gives null, since readBytes refuses a length of 0.
			return readBytes(file, 0, (int) file.length());
		}
		synchronized (ImgFileToBitmap.class) {
			String archive = archivePathOf(file);
			if (!loadArchive(archive)) {
				return null;
			}
			int[] entry = sEntries.get(file.getName().toUpperCase());
			if (entry == null) {
				return null;
			}
			return readBytes(new File(archive), entry[0], entry[1]);
		}
	}

	private static byte[] readBytes(File file, int pos, int length) {
		if (length <= 0) {
			return null;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			byte[] buffer = new byte[length];
			raf.seek(pos);
			raf.readFully(buffer);
			return buffer;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads the directory of the archive unless it is the one read last and unchanged since;
	 * false if it is absent.
	 */
	private static boolean loadArchive(String archivePath) {
		File file = new File(archivePath);
		if (!file.isFile()) {
			return false;
		}
		// The directory is read again whenever a different archive is asked for, so alternating
		// between two countries rereads each time.
		if (archivePath.equals(sArchivePath) && file.lastModified() == sArchiveModified) {
			return true;
		}
		// The entries are built apart and swapped in only after the whole directory has been read,
		// so a failed read leaves the previous directory in use.
		HashMap<String, int[]> entries = new HashMap<String, int[]>();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			byte[] head = new byte[32];
			raf.readFully(head);
			int nCount = readInt(head, 24);
			int nDataOffset = readInt(head, 28);
			// The directory fills the bytes between the header and the data offset; name offsets
			// are absolute, so they are rebased by the header length.
			byte[] buf = new byte[nDataOffset - head.length];
			raf.readFully(buf);
			for (int i = 0; i < nCount; i++) {
				// Entries follow one another in buf, each 20 bytes long, starting right after the
				// header.
				int bufpos = i * 20;
				int nFileNamePos = readInt(buf, bufpos);
				byte cNameLenth = buf[bufpos + 4];
				int nUncompLenth = readInt(buf, bufpos + 8);
				int nPos = readInt(buf, bufpos + 12);
				int nSize = readInt(buf, bufpos + 16);
				// As in JuncViewBmpHandle, an entry without a name ends the directory.
				if (cNameLenth < 1) {
					break;
				}
				String name = new String(buf, nFileNamePos - head.length, cNameLenth, "UTF-8");
				// The uncompressed length, when set, is the number of bytes read from nPos;
				// otherwise the stored size is used.
				int length = (nUncompLenth > 0) ? nUncompLenth : nSize;
				// Names are matched case-insensitively, and a later duplicate name replaces an
				// earlier entry.
				entries.put(name.toUpperCase(), new int[] { nPos, length });
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
		sArchivePath = archivePath;
		sArchiveModified = file.lastModified();
		sEntries = entries;
		return true;
	}

	// Little-endian 32-bit integer at buf[pos]
	private static int readInt(byte[] buf, int pos) {
		// Example: bytes 01 02 00 00 give 0x0201 = 513.
		return ((buf[pos + 3] & 0xff) << 24) + ((buf[pos + 2] & 0xff) << 16)
				+ ((buf[pos + 1] & 0xff) << 8) + (buf[pos] & 0xff);
	}
}
