/*
 * Holds one row read from the knowledge database: type, subtype and detail text.
 */
package com.dordero.model;

import java.io.Serializable;

public class TourCommonKnowledgeData implements Serializable 
{
	private static final long serialVersionUID = 1L;
	public String strBigType;
	public String strSmallType;
	public String strDetail;	
}
