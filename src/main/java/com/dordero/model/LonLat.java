/*
 * Longitude/latitude pair held as doubles, with (180, 90) as the invalid marker set by the
 * no-argument constructor and SetInvalid.
 */
package com.dordero.model;

import java.io.Serializable;

public class LonLat implements Serializable{
	
	private static final long serialVersionUID = -870520749171665437L;
	private double dLon;
	private double dLat;			

	public LonLat( double lon, double lat )
	{
		dLon = lon;
		dLat = lat;
	}
	
	public LonLat()
	{
		dLon = INVALID_LON;
		dLat = INVALID_LAT;
	}
	
	public double GetLon()
	{
		return dLon;
	}
	public double GetLat()
	{
		return dLat;
	}
	public int SetLonLat( double dLonTmp, double dLatTmp )
	{
		dLon = dLonTmp;
		dLat = dLatTmp;
		return 1;
	}
	
	public static final double INVALID_LAT = (double)90.0f;		//INVALID_LATITUDE
    public static final double INVALID_LON = (double)180.0f;		//INVALID_LONGITUDE
	
	public void SetInvalid()
	{
		dLon = INVALID_LON;
		dLat = INVALID_LAT;
	}
	public boolean IsValid()
	{
		// Valid only when neither coordinate equals its marker and the point is not (0, 0); the
		// static IsInvalid below needs both markers instead.
		if( dLon != INVALID_LON && dLat != INVALID_LAT && ( dLon != 0 || dLat != 0 ) )
		{
			return true;
		}
		return false;
	}
	public boolean IsInvalid()
	{
		return !IsValid();
	}
	public boolean IsSame(double dLon2, double dLat2)
	{
		double	Xx	= dLon - dLon2;
		double	Yx	= dLat - dLat2;

		if(Xx < 0.0f)	Xx = -Xx;
		if(Yx < 0.0f)	Yx = -Yx;

		// Treated as the same point when both axes differ by less than 0.000003, e.g. 121.5 and
		// 121.500002 match.
		return (	Xx < 0.000003
				 && Yx < 0.000003	);
	}
	
	public static boolean IsInvalid(double Lon, double Lat)
	{
		if (Lon == INVALID_LON && Lat == INVALID_LAT)
		{
			return true;
		}
		return false;
	}

	/**
	 * Bounds are inclusive, and the first argument must hold the smaller longitude and latitude.
	 */
	public boolean isInRect(LonLat dLowBound, LonLat dUpBound)
	{
		if (	dLon < dLowBound.dLon
			||	dLon > dUpBound.dLon)
		{
			return false;
		}
		
		if (	dLat < dLowBound.dLat
			||	dLat > dUpBound.dLat)
		{
			return false;
		}
		
		return true;
	}
}
