/*
 * Carries the TIME_SYNC command of the PRODUCT control group, with a two-byte payload of timebase
 * followed by tick. The data constructor hands the bytes to createWith, and getTimebase and
 * getTick read them back from the stored TimeSync.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.util.Bits;

public class TimeSyncFrame extends MuppetCommand<TimeSyncFrame.TimeSync>
{
	private static final String TAG = TimeSyncFrame.class.getSimpleName();

	public TimeSyncFrame()
	{
		super();
	}

	/**
	 * Reflection exceptions from createWith are printed and swallowed, so construction always
	 * completes even if no data was set.
	 */
	public TimeSyncFrame(Control control, byte... data)
	{
		try
		{
			createWith(control, data);
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public CommandId getCommandId()
	{
		return CommandId.TIME_SYNC;
	}

	@Override
	public ControlGroup getControlGroup()
	{
		return ControlGroup.PRODUCT;
	}

	@Override
	protected Class<TimeSync> getDataClass()
	{
		return TimeSync.class;
	}

	public int getTimebase()
	{
		// Reads byte 0 through Bits.getInt. The result is 0 until init has stored exactly two
		// bytes.
		return data.bytes != null ? Bits.getInt(data.bytes[0]) : 0;
	}

	public int getTick()
	{
		// Byte 1 holds the tick and is read the same way as the timebase.
		return data.bytes != null ? Bits.getInt(data.bytes[1]) : 0;
	}

	public static class TimeSync extends CommandData
	{
		private byte[] bytes; // timebase (8u), tick (8u)

		@Override
		public byte[] getBytes()
		{
			return bytes == null ? new byte[0] : bytes;
		}

		@Override
		public int length()
		{
			return bytes == null ? 0 : bytes.length;
		}

		@Override
		public void init(byte... params)
		{
			// Payloads of any other length are ignored, leaving bytes as it was, so the getters
			// keep returning 0 until a two-byte payload arrives.
			if (params != null && params.length == 2)
			{
				bytes = params;
			}
		}
	}
}
