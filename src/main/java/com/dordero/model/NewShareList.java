/*
 * Turns two JSON reply shapes into lists of shared posts with name, author, date, picture URLs and
 * an optional page URL. HBParse reads a "result" array and builds one picture URL from a
 * comma-separated field of file names. parse reads a "list" array, builds URLs from a
 * semicolon-separated field and adds the first image found in the HTML content. Both prefix stored
 * paths with the share host. Both stop at the first malformed entry and keep the entries parsed
 * before it.
 */
package com.dordero.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 * 
 */
public class NewShareList extends Entity {
	private static final long serialVersionUID = 1L;
	private List<NewShare> pois = new ArrayList<NewShare>();

	public List<NewShare> getPois() {
		return pois;
	}

	public boolean isEmpty() {
		return pois.size() == 0;
	}

	/**
	 * 解析json
	 * 
	 * @param json
	 *            json对象
	 * @return
	 */
	public static NewShareList HBParse(JSONObject json) {
		NewShareList poilist = new NewShareList();
		try {
			JSONArray jArr = json.getJSONArray("result");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = jArr.getJSONObject(i);
				NewShare poi = new NewShare();
				poi.setName(obj.getString("sharetitle"));
				poi.setCountry(obj.getString("areacode"));
				poi.setAuthor(obj.getString("username"));
				poi.setDate(obj.getString("createdatetime"));			
				ArrayList<String> pics = new ArrayList<String>();
				
				String picxx = obj.getString("defaultimagename");
				// Only the first comma-separated name becomes a picture, so "a.jpg,b.jpg" gives
				// one URL ending in a.jpg. split drops trailing empty strings, so a value made
				// only of commas, such as ",", gives length 0 and the whole raw value is used
				// instead.
				String allpicxx[] = null;
				if(picxx!=null) {
					allpicxx = picxx.split(",");
					if(allpicxx.length>=1) {
						// HeadImage 数据库里面获取的只是文件名称没有路径
						picxx = "http://share.example/attached/" + allpicxx[0];
						pics.add(picxx);
					}
					else{
						picxx = "http://share.example/attached/" + picxx;
						pics.add(picxx);
					}
				}
				poi.setPics(pics);
				// sharefilepath is optional; without it no URL is set.
				if (obj.has("sharefilepath")) {
					String urlmsg = obj.getString("sharefilepath");
					urlmsg = "http://share.example/pages/" + urlmsg;
					poi.setUrl(urlmsg);
				}
				poilist.getPois().add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poilist;
	}
	public static NewShareList parse(String jsonStr) {
		NewShareList poilist = new NewShareList();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jArr = json.getJSONArray("list");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = jArr.getJSONObject(i);
				NewShare poi = new NewShare();
				poi.setName(obj.getString("name"));
				ArrayList<String> pics = new ArrayList<String>();
				String pic1 = obj.getString("pic");
				// Empty segments are skipped, so "/a.jpg;;/b.jpg;" gives two URLs.
				String[] picss = pic1.split(";");
				int k = 0;
				for (k = 0; k < picss.length; k++) {
					String pname = picss[k];
					if (pname.length() > 0){
						pname = "http://share.example:8080" + pname;
						pics.add(pname);
					}
				}
				poi.setPics(pics);
				poi.setCountry(obj.getString("country"));
				String contents = obj.getString("content");
				poi.setIntro(contents);
				poi.setAuthor(obj.getString("creator"));
				poi.setDate(obj.getString("create_at"));

				// 从内容里面找
				String picxx = extractImgUrl(contents);
				// The content image is appended to the same pics list that was passed to setPics
				// earlier.
				if (picxx != null) {
					picxx = "http://share.example:8080" + picxx;
					pics.add(picxx);
				}
				// url is optional and is used as given, without the host prefix.
				if (obj.has("url")) {
					poi.setUrl(obj.getString("url"));
				}

				poilist.getPois().add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return poilist;
	}

	/**
	 * Returns the first src that follows exactly `<img src="`. The lazy group stops at the next
	 * double quote. Single-quoted values and tags with other attributes before src do not match.
	 * Returns null when nothing matches.
	 */
	private static String extractImgUrl(String contents) {
		String regex = "<img src=\"(.*?)\"";
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(contents);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			return null;
		}
	}

}
