/*
 * Holds the layout id that FacebookNative passes to setContentView; it cannot be instantiated.
 */
package com.ixvoria.adservinglibrary;

public final class R$layout {
	/** Native ad layout */
	public static final int nativeAdLayout=2131492924;
	private R$layout() {}
}
