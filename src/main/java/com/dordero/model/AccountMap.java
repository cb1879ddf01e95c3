/*
 * Holds one region's map-download entitlement as a region code plus optional start and end dates,
 * and derives its status from which dates are set. A set end date makes it current until that
 * moment. A start with no end makes it open-ended. With neither date set, it counts as neither
 * current nor open-ended. The two string getters format the dates as year-month-day for display.
 */
package com.dordero.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 用户地图下载权限
 * 
 */
public class AccountMap extends Entity{
	private static final long serialVersionUID = 1L;
	private String country;
	private Date start;
	private Date end;
	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}
	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}
	/**
	 * @param start the start to set
	 */
	public void setStart(Date start) {
		this.start = start;
	}
	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}
	/**
	 * @param end the end to set
	 */
	public void setEnd(Date end) {
		this.end = end;
	}
	
	/**
	 * The end date takes precedence: any entry with an end returns false here, even when start is
	 * also set.
	 */
	public boolean isInBaoYue()
	{
		if (end != null)//时间充值
			return false;
		if (start != null)//包月充值
			return true;
		return false;
	}
	
	/**
	 * Compares only the year and month of start with the current local date, so any day in the
	 * same calendar month counts.
	 */
	public boolean isBuyInCurrentMonth()
	{
		if (start==null)
			return false;
		Date crtDate = new Date();
		int crtYear = crtDate.getYear();
		int crtMonth = crtDate.getMonth();
		int buyYear = start.getYear();
		int buyMonth = start.getMonth();
		if (crtYear == buyYear && crtMonth==buyMonth)
			return true;
		return false;
	}
	/**
	 * Without an end date the result depends only on whether start is set. With an end date it is
	 * a strict comparison against the current time, so the end moment itself already counts as
	 * expired.
	 */
	public boolean isInTime()
	{
		if (end == null)//包月充值
		{
			if (start == null)
				return false;
			return true;
		}
		Calendar calendar = Calendar.getInstance();
		Date d = calendar.getTime();
		
		if (d.before(getEnd()))//尚未过期
			return true;
		return false;
	}
	public String getStartStr()
	{
		SimpleDateFormat ma = new SimpleDateFormat("yyyy-MM-dd");
		if (start !=null)
			return ma.format(start);
		return "";
	}
	
	public String getPeroid()
	{
		SimpleDateFormat ma = new SimpleDateFormat("yyyy-MM-dd");
		if (end !=null)
			return ma.format(end);
		return "";
	}
}
