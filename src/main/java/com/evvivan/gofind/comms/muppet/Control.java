/*
 * Decodes a header control value by ordinal, 0 GET through 3 ERR; 4 or more yields null.
 */
package com.evvivan.gofind.comms.muppet;

public enum Control {
	
	GET,
	SET,
	INF,
	ERR;

	private static final String TAG = Control.class.getSimpleName();

	public static Control get(int bitValue) {
		return (bitValue < Control.values().length ? Control.values()[bitValue] : null);
	}
}
