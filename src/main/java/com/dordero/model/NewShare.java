/*
 * Serializable bean for one shared trip note: name, country, author, date, picture addresses,
 * intro and a link. Text fields start as empty strings and pics as an empty list, so a fresh
 * object returns no null from its getters until a setter is given null.
 */
package com.dordero.model;

import java.util.ArrayList;

/**
 * 分享: one shared trip note; a non-empty url is shown as a web page.
 */
public class NewShare extends Entity {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String country = "";
	private String author = "";
	private String date = "";
	private ArrayList<String> pics = new ArrayList<String>();
	private String intro = "";
	private String url = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getPics.
	 */
	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
