package com.dordero.model;

import java.io.Serializable;

/**
 * 	城市搜索参数
 */
public class PoiCityData implements Serializable {

	
	private static final long serialVersionUID = 1L;
	public String name; //  名称
	public String zname; // 所在城市
	public String info; // 描述
	public String time; // 时间
	public String pid;
	public String wear; // 消费
	public String money; // 金额
	public String pic; //照片
	/**
	 * 180/90 marks a position that has not been set, and the large distance sorts such entries
	 * last.
	 */
	public double lon = 180;
	public double lat = 90;
	public int distocitycenter = 9999999; // 距离市中心的距离

	/**
	 * Package-private, so instances can only be made inside com.dordero.model.
	 */
	PoiCityData() {

	}
}
