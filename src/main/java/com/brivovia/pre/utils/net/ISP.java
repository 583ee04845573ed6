/*
 * Carrier constants, each carrying a short code string exposed by getName.
 */
package com.brivovia.pre.utils.net;

public enum ISP {
	CTCC("ct"), CMCC("cm"), CUCC("cu"), UNKNOWN("unknown");

	public String name;

	private ISP(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
