/*
 * Serializable bean for one recommended point: names, pictures, intro, country and a LonLat
 * position. Fields start non-null, as empty strings, an empty list and a fresh LonLat.
 */
package com.dordero.model;

import java.util.ArrayList;

/**
 * 最新推荐/热门推荐: one point shown on the map's hot layer.
 */
public class NewestHot extends Entity {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private String en_name = "";
	private ArrayList<String> pics = new ArrayList<String>();
	private String intro = "";
	private String country = "";
	/**
	 * Defaults to a new LonLat so getPos never returns null unless setPos is given null.
	 */
	private LonLat pos = new LonLat();
	/** distance to the city centre, set by NewestHotList.sortItemDatas */
	int distanceToCenter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEn_name() {
		return en_name;
	}

	public void setEn_name(String en_name) {
		this.en_name = en_name;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public LonLat getPos() {
		return pos;
	}

	/**
	 * Keeps the given object itself, so later changes to it show through getPos.
	 */
	public void setPos(LonLat pos) {
		this.pos = pos;
	}
}
