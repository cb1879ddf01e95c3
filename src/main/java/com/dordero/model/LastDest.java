/*
 * Serializable value of a named position; equals and hashCode both use name, lon and lat, so equal
 * objects share a hash.
 */
package com.dordero.model;

import java.io.Serializable;

/**
 * A recent navigation destination: a name and a position. Equal when name and position are
 * equal.
 */
public class LastDest implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name = "";
	public double lon;
	public double lat;

	public LastDest() {
	}

	public LastDest(String name, double lon, double lat) {
		this.name = name;
		this.lon = lon;
		this.lat = lat;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LastDest other = (LastDest) obj;
		// Compares bit patterns rather than using ==, so NaN equals NaN while 0.0 and -0.0 differ.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
			return false;
		// Two null names count as equal.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		long bits = Double.doubleToLongBits(lon);
		// Folds the 64-bit pattern into an int by XORing its high and low halves.
		result = 31 * result + (int) (bits ^ (bits >>> 32));
		bits = Double.doubleToLongBits(lat);
		result = 31 * result + (int) (bits ^ (bits >>> 32));
		result = 31 * result + (name == null ? 0 : name.hashCode());
		return result;
	}
}
