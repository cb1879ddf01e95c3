/*
 * Holds one POI category choice: an icon resource, two type strings, a display name and a
 * selection colour, all set by the constructor.
 */
package com.dordero.model;

/**
 * POI类型对象
 */
public class POITypeObj {
	public int resTypeIcon; //显示图标
	public String strType1; //分类类型1
	public String strType2; //分类类型2
	public String strTypeName; //显示名称
	public int selectedClr;
	
	public POITypeObj(int icon, String type1, String type2, String typeName, int clr)
	{
		resTypeIcon = icon;
		strType1 = type1;
		strType2 = type2;
		strTypeName = typeName;
		selectedClr = clr;
	}
}
