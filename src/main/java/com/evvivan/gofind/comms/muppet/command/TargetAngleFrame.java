/*
 * Carries the TARGET_ANGLE command of the PRODUCT control group, whose payload is four bytes read
 * as a big-endian float. The bytes live in a TargetAngle held as data, and getTargetAngle converts
 * them.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TargetAngleFrame extends MuppetCommand<TargetAngleFrame.TargetAngle>
{
	private static final String TAG = TargetAngleFrame.class.getSimpleName();

	public TargetAngleFrame()
	{
		super();
	}

	public TargetAngleFrame(Control control)
	{
		super(control);
	}

	@Override
	public CommandId getCommandId()
	{
		return CommandId.TARGET_ANGLE;
	}

	@Override
	public ControlGroup getControlGroup()
	{
		return ControlGroup.PRODUCT;
	}

	@Override
	protected Class<TargetAngle> getDataClass()
	{
		return TargetAngle.class;
	}

	public static class TargetAngle extends CommandData
	{
		public byte[] angle;

		@Override
		public byte[] getBytes()
		{
			return angle == null ? new byte[0] : angle;
		}

		@Override
		public int length()
		{
			return angle == null ? 0 : angle.length;
		}

		@Override
		public void init(byte... params)
		{
			// Any other length, including null, is ignored and keeps the previous bytes. The array
			// is stored as given, not copied.
			if (params != null && params.length == 4) // big-endian float
				angle = params;
		}
	}

	public float getTargetAngle()
	{
		// Bytes 3F 80 00 00 give 1.0f. Without data the result is Float.MIN_VALUE, which is the
		// smallest positive float, not a negative value.
		return (data != null && data.angle != null ? ByteBuffer.wrap(data.angle).order(ByteOrder.BIG_ENDIAN).getFloat() : Float.MIN_VALUE);
	}
}
