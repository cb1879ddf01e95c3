/*
 * Holds an update offer's text and download url; both start empty, and UpdateManagerIgogo treats
 * an empty url as no new version.
 */
package com.dordero.version;

/**
 * Update offer from sys/softUpgrade.htm: upgradeMessage and downloadUrl.
 */
public class UpdataInfo {

	private String description = "";
	private String url = "";

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
