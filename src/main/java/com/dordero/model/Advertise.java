package com.dordero.model;

/**
 * 广告: title (may carry the target country ids), image address and link.
 */
public class Advertise extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as "", so getters return "" rather than null until a setter stores something
	 * else, including null.
	 */
	private String title = "";
	private String imgurl = "";
	private String url = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
