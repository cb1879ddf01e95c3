/*
 * Holds the single shared MapsJson catalogue, which MapInstaller.hasNewVer reads.
 */
package com.dordero.mappackage;

public class MapInfoOnFTP {
	private static MapInfoOnFTP instance = new MapInfoOnFTP();
	private MapsJson mapsjson = new MapsJson();
	
	private MapInfoOnFTP(){
		
	}
	
	public static MapInfoOnFTP getInstance(){
		return instance;
	}
	
	public MapsJson getMapsJson(){
		return mapsjson;
	}
}
