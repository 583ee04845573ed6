package com.r2.diablo.arch.component.networkbase;

public final class R {
	/**
	 * private Constructor
	 * 
	 */
	private R() {
	}

}
