/*
 * Serializable record of saved destinations and a route setting index, kept by LastDestManager;
 * the destination list is created on the first add.
 */
package com.dordero.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LastInfo implements Serializable{
	private static final long serialVersionUID = 6044069590525920024L;

	private int routeConfigIndex=0;
	private List<LastDest> dests;

	public int getRouteConfigIndex() {
		return routeConfigIndex;
	}

	public void setRouteConfigIndex(int routeConfigIndex) {
		this.routeConfigIndex = routeConfigIndex;
	}

	/**
	 * When no list exists, a fresh empty one is returned, so adding to it does not change this
	 * record; use addDest instead.
	 */
	public List<LastDest> getDests() {
		return dests==null ? new ArrayList<LastDest>() : dests;
	}

	public void setDests(List<LastDest> dests) {
		this.dests = dests;
	}

	public void clear() {
		if(dests!= null)
			dests.clear();
	}

	public boolean remove( int index)
	{
		if ( dests == null )
			return false;

		if ( index >= 0 && index < dests.size() )
		{
			dests.remove(index);
			return true;
		}

		return false;
	}

	public boolean remove( LastDest dest)
	{
		// A null destination counts as removed.
		if ( dest == null )
			return true;

		if ( dests == null )
			return false;

		return dests.remove(dest);
	}

	public boolean addDest( LastDest dest )
	{
		if ( dests == null )
		{
			dests = new ArrayList<LastDest>();
		}
		return dests.add(dest);
	}

}
