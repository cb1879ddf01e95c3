/*
 * A mutable holder of three integer fields, all starting at zero.
 */
package com.dordero.model;

final class EyePostion {

	public int nEyePostion1;

	public int nEyePostion2;
	public int nEyePostion3;

	public EyePostion() {
		nEyePostion1 = 0;
		nEyePostion2 = 0;
		nEyePostion3 = 0;
	}
}
