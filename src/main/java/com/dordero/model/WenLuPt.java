package com.dordero.model;

import java.io.Serializable;

/**
 * 问路卡: a place and the path of its note image. Two cards are equal when both the place and
 * the note path are equal.
 */
public class WenLuPt implements Serializable {

	private static final long serialVersionUID = 1L;

	public FavoriteData data;
	public String notepath;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WenLuPt other = (WenLuPt) obj;
		// data is compared with FavoriteData.equals and notepath as text; two nulls count as
		// equal.
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (notepath == null) {
			if (other.notepath != null)
				return false;
		} else if (!notepath.equals(other.notepath))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// FavoriteData.equals uses lon, lat, name and strExInfo
		int result = 1;
		// Hashes only lon, lat and name, a subset of the fields FavoriteData.equals compares, so
		// equal cards still hash alike.
		if (data != null) {
			long bits = Double.doubleToLongBits(data.lon);
			result = 31 * result + (int) (bits ^ (bits >>> 32));
			bits = Double.doubleToLongBits(data.lat);
			result = 31 * result + (int) (bits ^ (bits >>> 32));
			result = 31 * result + (data.name == null ? 0 : data.name.hashCode());
		}
		result = 31 * result + (notepath == null ? 0 : notepath.hashCode());
		return result;
	}
}
