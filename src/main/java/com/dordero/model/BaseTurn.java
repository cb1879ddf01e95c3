package com.dordero.model;

/**
 * One row of the turn list: name, icon resource id as type, and a distance text ("change" marks a
 * metro change, "" none).
 */
public class BaseTurn implements TurnItem {

	private String name;
	private int type;
	private String distanceStr;

	public BaseTurn(String name, int type, String distanceStr) {
		this.name = name;
		this.type = type;
		// A null distance becomes "", so callers can compare it with "change" or "" without a null
		// check. The name is kept as given.
		this.distanceStr = distanceStr == null ? "" : distanceStr;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDistanceStr() {
		return distanceStr;
	}
}
