/*
 * A serializable pair of strings, one for a thumbnail and one for a full image, compared by value.
 */
package com.dordero.model;

import java.io.Serializable;

public class ThumbnailData implements Serializable{
	private static final long serialVersionUID = 2L;
	public String strThumbnail = "";
	public String strRealjpg= "";
	
	
	
	/**
	 * Two instances are equal when both strings match, with two nulls counting as equal, so
	 * indexOf and contains match by content rather than identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ThumbnailData other = (ThumbnailData) obj;
		if (strRealjpg == null) {
			if (other.strRealjpg != null)
				return false;
		} else if (!strRealjpg.equals(other.strRealjpg))
			return false;
		if (strThumbnail == null) {
			if (other.strThumbnail != null)
				return false;
		} else if (!strThumbnail.equals(other.strThumbnail))
			return false;
		return true;
	}
	
	
}
