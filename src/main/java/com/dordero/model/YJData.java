/*
 * Serializable travel note with a title, country, text, the web address it was published at, and
 * its pictures. id is its creation time in milliseconds and is the only field equals compares.
 */
package com.dordero.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class YJData implements Serializable {	
	private static final long serialVersionUID = 2L;
	public String title= "";
	public String country = "";
	public String content = "";
	public String url = "";			//当前网络的游记网址
	public long id = 0;				//用时间来做标识
	public List<YJPicData> piclist;	//图片
	
	/**
	 * Two notes created in the same millisecond get the same id and so count as equal.
	 */
	public YJData (){
		super();
		piclist = new ArrayList<YJPicData>();
		id=System.currentTimeMillis();
	}
	
	/**
	 * Empties only the picture list; the text fields are kept.
	 */
	public void clear(){
		piclist.clear();
	}
	
	/**
	 * An out-of-range index is ignored.
	 */
	public void remove(int index){
		if(index >= 0 && index < piclist.size())
			piclist.remove(index);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		YJData other = (YJData) obj;
		if (id != other.id){
			return false;
		}
		return true;
	}
}
