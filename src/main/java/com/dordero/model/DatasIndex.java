package com.dordero.model;

import java.io.Serializable;

/**
 * Holds a name with a millisecond timestamp; the field name suggests System.currentTimeMillis but
 * any long value is accepted.
 */
public class DatasIndex implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private long currentTimeMillis;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return currentTimeMillis;
	}

	/**
	 * @param n
	 *            the name to set
	 */
	public void setName(String n) {
		name = n;
	}

	/**
	 * @param ts
	 *            the timeStamp to set
	 */
	public void setTimeStamp(long ts) {
		currentTimeMillis = ts;
	}

}
