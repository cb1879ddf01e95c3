/*
 * Index record for one saved track: when it started, the file that holds its points, total
 * distance, duration and picture count.
 */
package com.dordero.model;

import java.io.Serializable;

public class TraceData implements Serializable{
	private static final long serialVersionUID = 7L;
	
	
	public long datatime;		//当前数据保存时间

	public String filePath;		//数据文件路径


	public int mode;
	
	public double zDistance;	//总行程
	public long zTime;			//总用时
    public int picNum;
    
    public TraceData()
    {
	    datatime = System.currentTimeMillis();	
		filePath = "";
		mode = 0;
    }
	
	/**
	 * Identity is the start time plus the file path compared without case, so TraceHandle's
	 * indexOf finds a resaved track's record even after its other fields change.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		if (getClass() != obj.getClass())
			return false;
		
		TraceData other = (TraceData) obj;
		if (datatime != other.datatime ) {
			return false;
		}
		else if(filePath.compareToIgnoreCase(other.filePath)!=0)
			return false;
		
		return true;
	}
    
}
