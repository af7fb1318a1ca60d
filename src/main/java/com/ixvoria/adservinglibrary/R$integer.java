/*
 * Empty final class; the private constructor stops it being instantiated.
 */
package com.ixvoria.adservinglibrary;

public final class R$integer {
	private R$integer() {}
}
