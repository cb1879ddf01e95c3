/*
 * A plain mutable holder of engine-level parameters with public defaults; it is not Serializable
 * and is not a field of SystemSetData, so it is not saved with the settings file.
 */
package com.dordero.model;

public final class SystemSetParam
{
	/** 语言*/
	public int nLanguage = 0;
	public int nTTSLanguage = 0;
	/** 距离单位*/
	public int nMeasureType = 0;
	/** A8读取POI数据缓冲区的大小,单位KB*/
	public int nA8PDBufSize = 2 * 1024;
	/** 上次使用的眼睛位置*/
	public int nEyePosition1 = 0;
	public int nEyePosition2 = 0;
	public int nEyePosition3 = 0;
	/** 搜索范围设置：最大*/
	public int nSearchRangeMax = 2000;
	/** 搜索范围设置：最小*/
	public int nSearchRangeMin = 500;
	/**
	 * Stepping from the minimum of 500 to the maximum of 2000 by 500 yields four values: 500,
	 * 1000, 1500 and 2000.
	 */
	public int nSearchRangeStep = 500;
	/** 透视模式*/
	public int nPerspective1 = 0;
	public int nPerspective2 = 0;
	public int nPerspective3 = 0;
	public int nWarning = 0;
	/** 疲劳驾驶时间阈值(S)*/
	public int nFatigueDriving = 7200;
	/** 是否触屏GPS切换到搜星状态*/
	public boolean bSNG = true;

	public boolean bRedLine = true;
	/** 是否在导航启动时，播放欢迎语音*/
	public boolean bWelcome = true;
	/** 是否输出GPS日志*/
	public boolean bGPSLog = false;
	
	public boolean bLongPathCfg = false;
	/** 是否打印占用内存*/
	public boolean bPrintMem = false;
	public boolean bStopSimu = false;
	
	public boolean bNet = true;
	
	public boolean bLayer_MyFav_Sign = false;
	
}
