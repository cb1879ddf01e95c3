package com.dordero.model;

import java.io.Serializable;

/**
 * Base of the serializable model objects (lists, list items, user state).
 */
public class Entity implements Serializable {

	/**
	 * A fixed serial id keeps files written earlier readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public Entity() {
	}
}
