/*
 * Replays a recorded NMEA log as a stream of position fixes. The shared instance opens NMEALog.dat
 * under Start.RUNDIR when it is built. Each getNextData call reads forward to the next RMC
 * sentence and fills the caller's NavPosition with decimal-degree latitude and longitude, speed,
 * heading and a signal value. When the log ends, it is reopened and reading continues from the
 * first line, so playback loops.
 */
package com.dordero.activitys;

import com.dordero.NavFrameSDK;
import com.dordero.naviframe.Start;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class NMEALogProvider {

	private static String NMEALOGPATH = "";
	/**
	 * Built eagerly when the class initialises, so Start.RUNDIR must already be set by then or the
	 * path is wrong.
	 */
	private static NMEALogProvider instance = new NMEALogProvider();
	private File mLogFile = null;
	private BufferedReader mReadBuffer = null;
	private String mReadLine = null;
	private boolean mHaveNMEALog = false;

	int num = 0;

	public NMEALogProvider() {
		NMEALOGPATH = Start.RUNDIR + "/NMEALog.dat";
		mHaveNMEALog = open();
	}

	public static NMEALogProvider getInstance() {
		return instance;
	}

	public boolean haveNMEALog() {
		return mHaveNMEALog;
	}

	private boolean open() {
		boolean bRet = false;

		mLogFile = new File(NMEALOGPATH);
		// A missing file gives false. If the FileReader then fails, the result is still true but
		// mReadBuffer stays null, and getNextData returns false on every call.
		if (mLogFile.exists() || mLogFile.canRead()) {
			try {
				mReadBuffer = new BufferedReader(new FileReader(mLogFile));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bRet = true;
		}

		return bRet;
	}

	public boolean getNextData(NavFrameSDK.NavPosition navpos) {
		boolean bRet = false;

		String strSpeed = "";
		String strHeading = "";
		String strLat = "";
		String strLon = "";
		String strPDOP = "";
		double dPDOP = 0;

		double lon1, lat1;
		int lon0, lat0;

		if (mReadBuffer != null) {
			navpos.signal = 0;
			boolean rewound = false;
			try {
				// The loop returns on an RMC line, an IOException or the log's end met a second
				// time; other sentences and lines under 8 characters are skipped.
				while (true) {
					mReadLine = mReadBuffer.readLine();
					if (mReadLine == null) {
						if (rewound)
							break;
						rewound = true;
						mReadBuffer.close();
						mReadBuffer = new BufferedReader(new FileReader(mLogFile));
						continue;
					}
					if (mReadLine.length() < 8) {
						continue;
					}
					num++;
					// Signal is cleared once per read, so a GSA value is kept for the RMC fix
					// that follows.
					String[] wordArray = mReadLine.split(",");
					if (wordArray[0].equalsIgnoreCase("$GPGSA")) {
								 // Field 15 of a GSA sentence is PDOP; it becomes signal as PDOP
								 // times 3, truncated, e.g. 1.8 gives 5.
								 strPDOP = wordArray[15];
								 if (strPDOP.length() > 0) {
								 dPDOP = Double.valueOf(strPDOP);
								 navpos.signal = (int)(dPDOP * 3);
								 }
						}

					if (wordArray[0].equalsIgnoreCase("$GPRMC")) {

							// Any status other than A (valid) overrides a GSA value with 100.
							if(!wordArray[2].equalsIgnoreCase("A"))
								 navpos.signal = 100;
							strLat = wordArray[3];
							// An RMC line with no latitude ends this call with false; the next
							// call resumes after that line.
							if (strLat.length() < 1) {
								bRet = false;
								break;
							}
							// NMEA packs degrees and minutes as ddmm.mmmm, e.g. 3112.5 gives lat0
							// 31 and lat1 12.5, so lat = 31 + 12.5/60 = 31.2083.
							lat0 = (int) (Double.valueOf(strLat) / 100);
							lat1 = Double.valueOf(strLat) - lat0 * 100;
							navpos.pos.lat = lat0 + (lat1 / 60);

							if (wordArray[4].equalsIgnoreCase("S")) {
								navpos.pos.lat = -navpos.pos.lat;
							}
							strLon = wordArray[5];
							if (strLon.length() < 1) {
								bRet = false;
								break;
							}
							// Longitude uses the same split, with three degree digits, e.g.
							// 12130.0 gives 121.5.
							lon0 = (int) (Double.valueOf(strLon) / 100);
							lon1 = Double.valueOf(strLon) - lon0 * 100;
							navpos.pos.lon = lon0 + (lon1 / 60);

							if (wordArray[6].equalsIgnoreCase("W")) {
								navpos.pos.lon = -navpos.pos.lon;
							}
							strSpeed = wordArray[7];
							if (strSpeed.length() > 0) {
								// knots to km/h
								navpos.vel = Double.valueOf(strSpeed) * 1.852;
							}
							strHeading = wordArray[8];
							if (strHeading.length() > 0) {
								navpos.dir = Double.valueOf(strHeading);
							}
							bRet = true;
							break;
						
					}

				}
			} catch (IOException e) {
				bRet = false;
				e.printStackTrace();
			}

		}
		
		return bRet;
	}

}
