/*
 * Serializable route point holding a name, a position and a type code, which getIconforMap turns
 * into a map marker icon.
 */
package com.dordero.model;

import com.besttone.igogo.R;

import java.io.Serializable;

public class MetroOne implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public LonLat ll;
	public int type; //0起点，1站点，2换乘，3终点
	
	
	/**
	 * Default point: empty name, position marked invalid, ordinary station type.
	 */
	public MetroOne()
	{
		name = "";
		ll = new LonLat();
		ll.SetInvalid();
		type = 1;
	}
	public MetroOne(String n, LonLat pos, int t)
	{
		name = n;
		ll = pos;
		type = t;
	}
	/**
	 * Any type outside 0 to 3 keeps the station marker.
	 */
	public int getIconforMap()
	{
		int icon = R.drawable.marker_station;
		switch(type)
		{
		case 0://起点
			icon = R.drawable.marker_start;
			break;
		case 1://站点
			icon = R.drawable.marker_station;
			break;
		case 2://换乘
			icon = R.drawable.marker_transfer;
			break;
		case 3://终点
			icon = R.drawable.marker_end;
			break;
		}
		return icon;
	}
}
