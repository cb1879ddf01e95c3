/*
 * Turns stored values into one XHTML page string. setInfo and addImgContent only store values, and
 * toHtml reads them without changing them. toHtml escapes each stored value and emits, in order, a
 * top logo link, the title, the date and text, one block per image in the order added, and a
 * footer link. It can be called any number of times and gives the same string until the stored
 * values change.
 */
package com.dordero.util;

import java.util.ArrayList;

/**
 * Builds a standalone share page from a title, a date and a text, and a list of image entries,
 * each entry an image path, a caption and a date.
 */
public class GenShareHtml {
	/**
	 * Title, date and text default to "", so calling toHtml before setInfo renders empty headings
	 * rather than failing.
	 */
	private String title = "";
	private String date = "";
	private String detail = "";
	/**
	 * The three image lists are parallel: index i in each describes the same entry. Only
	 * addImgContent appends to them, always one element to each, so their sizes stay equal.
	 */
	private ArrayList<String> imgs = new ArrayList<String>();
	private ArrayList<String> contents = new ArrayList<String>();
	private ArrayList<String> picDate = new ArrayList<String>();
	
	/**
	 * Replaces all three values at once, so a second call overwrites the first. Null arguments are
	 * stored as given and later render as empty text through escapeHtml.
	 */
	public void setInfo(String title, String date, String detail)
	{
		this.title = title;
		this.date = date;
		this.detail = detail;
	}
	
	public void addImgContent(String imgUrl, String content, String date)
	{
		// The stored path is the given path under "/attached/", e.g. "trip/1.jpg" becomes
		// "/attached/trip/1.jpg". A null imgUrl becomes "/attached/null" through string
		// concatenation.
		imgs.add("/attached/"+imgUrl);
		contents.add(content);
		picDate.add(date);
	}
	
	public String toHtml()
	{
		
		// The page is built without line breaks, so the result is a single line of markup.
		StringBuilder sb = new StringBuilder("");
		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />");
		
		sb.append("<meta name=\"Generator\" content=\"Microsoft Word 15 (filtered)\">");
		
		// The same escaped title fills both the browser title and the heading at the top of the
		// body.
		sb.append("<title>" + escapeHtml(title) +"</title>");
		
		// The inline stylesheet defines every class the body uses (logo, logotext, text, time,
		// text3, templet, pic, bottom), so the page needs no external CSS.
		sb.append("<style id=\"clearly_highlighting_css\" type=\"text/css\">");
		sb.append("body,h3,h5,h4{margin:0; padding:0;}");
		sb.append("img{width:100%}");
		sb.append("body{ width:98%; background-color:#fffffa; font-family:\"微软雅黑\";text-align:center; margin:0 auto;}");
		sb.append("a{text-decoration:none;}");
		sb.append(".logo{width:8%;float:right;margin-top:2px;}");
		sb.append(".logotext{margin-top:4px; margin-left:5px;float:right;line-height:24px; color:#388fe4;}");
		sb.append(".text{line-height:40px;text-align:left;}");
		sb.append(".templet{width:98%;margin:0 auto; background-color:#FFF; border:1px #D2D2D2 solid; margin-top:8px;}");
		sb.append(".pic{width:98%;height:100%;margin:0 auto; padding:4px 4px;}");
		sb.append(".time{line-height:30px;text-align:left; padding-left:8px; color:#F90;}");
		sb.append(".text3{line-height:100%;text-align:left; padding-left:8px; color:#666;}");
		sb.append(".bottom{color:#FFF; background-color:#4ca5fe;line-height:40px; width:98%;margin:0 auto;margin-top:10px;margin-bottom:10px;}");
		sb.append("</style>");
		sb.append("</head>");
		sb.append("<body>");
		sb.append("<a href=\"http://app.example/wap/wap.html\"><div class=\"logotext\">");
		sb.append("<h5>远游APP</h5>");
		sb.append("</div>");
		sb.append("<div class=\"logo\">");
		sb.append("<img src=\"http://app.example/wap/logo.png\" />");
		sb.append("</div>");
		sb.append("</a>");
		
		sb.append("<div class=\"text\">");
			
		sb.append("<h3>" + escapeHtml(title) +"</h3>");
		sb.append("</div>");
		// the date and the text given with setInfo (a travel note's content) under the title
		sb.append("<div class=\"time\"><h4>" + escapeHtml(date) + "</h4></div>");
		sb.append("<div class=\"text3\"><h5>" + escapeHtml(detail) + "</h5></div>");
		
		// The loop is bounded by the size of imgs and reads the other two lists at the same index,
		// which relies on the equal sizes addImgContent keeps. With no entries added, no image
		// blocks appear.
		for(int i=0; i<imgs.size(); i++)
    	{
    		String cc = contents.get(i);
    		String img = imgs.get(i);
    		String picdate = picDate.get(i);
    		sb.append("<div class=\"templet\">");
			sb.append("<div class=\"time\">");
			sb.append("<h4>" + escapeHtml(picdate) +"</h4>");
			sb.append("</div>");
			
			sb.append("<div class=\"pic\">");
			// The path is escaped before it goes inside the double-quoted src attribute, so a
			// quote in the path becomes &quot; and does not end the attribute early.
			sb.append("<img src=");
			sb.append("\"");
			sb.append(escapeHtml(img));
			sb.append("\"/>");
			sb.append("<div class=\"text3\">");
			sb.append("<h5>");
			sb.append(escapeHtml(cc));
			sb.append("</h5>");
			sb.append("</div>");
			sb.append("</div>");
			
    	}
		
		// The footer link reuses the same target as the logo link at the top.
		sb.append("<a href=\"http://app.example/wap/wap.html\">");
		sb.append("<div class=\"bottom\">");
		sb.append("<h4>还不快下载远游轻松写游记吧！</h4>");
		sb.append("</div>");
		sb.append("</a>");
		
		sb.append("</body>");
		sb.append("</html>");

		return sb.toString();
	}
	
	/**
	 * Returns "" for null, so unset fields render as empty text. Escapes the five HTML-special
	 * characters, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
			return "";
		// The input length is only the starting capacity; the builder grows when a character
		// expands into a longer entity.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			// The single quote becomes a numeric character reference.
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
