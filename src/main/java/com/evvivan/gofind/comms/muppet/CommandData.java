/*
 * Base for payload frames filled from raw bytes by init. toString prints getBytes as signed
 * decimals, each followed by a space, so {1, -2} gives "1 -2 ".
 */
package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.Frame;

public abstract class CommandData implements Frame {

	private static final String TAG = CommandData.class.getSimpleName();

	public abstract void init(byte... bytes);

	@Override
	public String toString() {
		final byte[] bytes = getBytes();
		String retValue = new String();

		if (bytes != null && bytes.length > 0) {
			for (final byte b : bytes) {
				retValue += b + " ";
			}
		}
		return retValue;
	}
}
