/*
 * Holds one saved route's name, country id and creation time in milliseconds; that time also keys
 * its index row and names its point table.
 */
package com.dordero.model;

import java.io.Serializable;

public class RoutePlanIndex implements Serializable
{
	/**
	 * 路线索引
	 */
	private static final long serialVersionUID = 1L;
	private long currentTimeMillis; //当前时间戳
	private String name;
	public String countryID ="";
	
	public String getName()
	{
		return name;
	}
	
	public long getTimeStamp()
	{
		return currentTimeMillis;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public void setTimeStamp(long ts)
	{
		currentTimeMillis = ts;
	}
}
