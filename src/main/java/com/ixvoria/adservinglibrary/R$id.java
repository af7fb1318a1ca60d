package com.ixvoria.adservinglibrary;

/**
 * View ids used by the native ad screen; never instantiated.
 */
public final class R$id {
	/** Exit button id */
	public static final int exitButtonId=2131296390;
	/** Native ad container id */
	public static final int adContainerId=2131296696;
	private R$id() {}
}
