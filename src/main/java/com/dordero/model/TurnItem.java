/*
 * Read-only view of a list item: type code, name and distance text.
 */
package com.dordero.model;

public interface TurnItem {
	
	int getType();
	String getName();
	String getDistanceStr();
	
}
