/*
 * Holds three integer perspective values, each starting at zero.
 */
package com.dordero.model;

/**
 * 透视数据类
 *
 */
final class PerSpective {

	public int nPerSpective1 = 0; // 透视数据中用到的数据
	public int nPerSpective2 = 0; // 透视数据中用到的数据
	public int nPerSpective3 = 0; // 透视数据中用到的数据

	public PerSpective() {
	}

}
