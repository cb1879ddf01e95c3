/*
 * Holds one newest travel-guide entry read from server JSON: title, cover picture URLs, author,
 * date, country and intro. The name and intro getters run their text through Start.ToDBC and
 * Start.StringFilter and write the result back to the field, so later reads, getTime included, see
 * the processed text.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;

/**
 * 最新攻略点
 */
public class NewTourPoi  extends Entity {
	private static final long serialVersionUID = 1L;
	private String name; // 标题
	private ArrayList<String> pics; //封面照片
	private String author; //作者
	private String date;
	private String country;
	private String intro; // 介绍
	/**
	 * Null becomes an empty string, and names of one character or fewer skip the processing.
	 */
	public String getName()
	{
		if(name==null)
			name="";
		if(name.length()>1)
		{
			name = Start.ToDBC(name);
			name = Start.StringFilter(name);
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getPics() {
		return pics;
	}
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return "发布时间:"+date;
	}
	public void setDate(String date) {
		this.date = date;
	}	
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}	
	/**
	 * A newline is always appended, so a null intro yields just the newline.
	 */
	public String getIntro()
	{
		if(intro==null)intro="";
		if(intro.length()>1)
		{
			intro = Start.ToDBC(intro);
			intro = Start.StringFilter(intro);
		}
		return intro+"\n";
	}
	
	public void setIntro(String intro)
	{
		this.intro = intro;
	}
	
	public LonLat getPos()
	{
		return new LonLat();
	}
	
	/**
	 * Returns intro from the '活动时间' marker onward, or else from the '活动日期' marker, or else an
	 * empty string.
	 */
	public String getTime()
	{
		int startPos=intro.indexOf("活动时间");
		if(startPos<1)startPos=intro.indexOf("活动日期");
		if(startPos<1) return "";else return intro.substring(startPos);
	}
}
