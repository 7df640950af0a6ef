/*
 * Carries the UNIQUE_SERIAL_NUMBER command of the GENERIC control group, whose payload is a
 * sixteen-byte serial. getSerialNumber turns the stored bytes into text.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

public class UniqueSerialNumberFrame extends MuppetCommand<UniqueSerialNumberFrame.UniqueSerialNumber>
{
	/**
	 * Returned by getSerialNumber while no sixteen-byte serial has been stored.
	 */
	private static final String UNDEFINED = "Undefined";
	private static final String TAG = UniqueSerialNumberFrame.class.getSimpleName();

	public UniqueSerialNumberFrame()
	{
		super();
	}

	public UniqueSerialNumberFrame(Control control)
	{
		super(control);
	}

	@Override
	public CommandId getCommandId()
	{
		return CommandId.UNIQUE_SERIAL_NUMBER;
	}

	@Override
	public ControlGroup getControlGroup()
	{
		return ControlGroup.GENERIC;
	}

	@Override
	protected Class<UniqueSerialNumber> getDataClass()
	{
		return UniqueSerialNumber.class;
	}

	public static class UniqueSerialNumber extends CommandData
	{
		private byte[] serial; // 16u

		@Override
		public byte[] getBytes()
		{
			return serial == null ? new byte[0] : serial;
		}

		@Override
		public int length()
		{
			return serial == null ? 0 : serial.length;
		}

		@Override
		public void init(byte... params)
		{
			// Only an exact sixteen-byte payload is kept. Shorter or longer input leaves serial
			// unchanged, so the getter keeps answering Undefined until a valid payload arrives.
			if (params != null && params.length == 16)
			{
				serial = params;
			}
		}
	}

	public String getSerialNumber()
	{
		// The String constructor decodes with the platform default charset, so the sixteen bytes
		// become text as that charset reads them.
		return data.serial == null ? UNDEFINED : new String(data.serial);
	}
}
