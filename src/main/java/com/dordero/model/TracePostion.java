/*
 * One recorded GPS sample with position, speed, heading, signal, altitude and time, plus the
 * running distance from the track start and a picture path that is empty by default.
 */
package com.dordero.model;

import java.io.Serializable;

public class TracePostion implements Serializable {

	private static final long serialVersionUID = 107L;
	
	public double lon;
	public double lat;
	public double vel;
	public double dir;	
	public int signal;
	public double altitude;
	public long time;
	public double distance;
	public String picPath ;
	
	public TracePostion(double lon, double lat, double vel, double dir,
			int signal, double altitude, long time) {
		this.dir = dir;
		this.signal = signal;
		this.vel = vel;
		this.lon = lon;
		this.lat = lat;
		this.altitude = altitude;
		this.time = time;
		// Starts at 0; TraceHandle.recalAlldistance fills in the running sum.
		this.distance = 0 ;
		this.picPath = "";
	}
}
