/*
 * Builds or decodes the three-byte header that starts a frame. Control and group share the first
 * byte, and the command id fills the next two.
 */
package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.Frame;
import com.evvivan.gofind.util.Bits;

import java.util.Arrays;

public class ControlHeader implements Frame {

	private static final String TAG = ControlHeader.class.getSimpleName();
	private static final int LENGTH = 3;
	
	private byte[] bytes;
	public Control control;
	public ControlGroup group;
	public CommandId commandId;

	public ControlHeader(byte... rawData) throws IllegalArgumentException {

		if (rawData == null || rawData.length < LENGTH) {
			throw new IllegalArgumentException("byte[] must have length of 3 or more");
		}

		// Only the first three bytes are kept, so a whole frame can be passed in. A decoded field
		// is null when its value matches no constant.
		bytes = Arrays.copyOf(rawData, LENGTH);

		control = Control.get(Bits.valueOf(bytes[0], 0, 2));
		group = ControlGroup.get(Bits.valueOf(bytes[0], 2, 8));
		commandId = CommandId.get(Bits.getInt(bytes[1], bytes[2]));
	}

	public ControlHeader(Control currentControl, ControlGroup currentGroup, CommandId currentCommand) {

		this.control = currentControl;
		this.group = currentGroup;
		this.commandId = currentCommand;

		bytes = new byte[LENGTH];

		// Control goes in the top bits and group in the low bits, so SET, GENERIC, TIME_SYNC
		// encode as 0x42, 0x00, 0xA8.
		bytes[0] = (byte)(currentControl.ordinal() << 6 | currentGroup.ordinal());
		bytes[1] = (byte)(currentCommand.id >> 8);
		bytes[2] = (byte)(currentCommand.id);
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int length() {
		return LENGTH;
	}
}
