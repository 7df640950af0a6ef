/*
 * Decodes a header group value by ordinal, 0 NEXT_SUPPORTED through 6 TAG; 7 or more yields null.
 */
package com.evvivan.gofind.comms.muppet;

public enum ControlGroup {
	
	NEXT_SUPPORTED,
	SCRATCH,
	GENERIC,
	PRODUCT,
	SOFTWARE_TEST,
	TEST_SYSTEMS,
	TAG;

	private static final String TAG_LOG = ControlGroup.class.getSimpleName();
	
	public static ControlGroup get(int bitValue){
		return (bitValue < ControlGroup.values().length ? ControlGroup.values()[bitValue] : null);
	}
}
