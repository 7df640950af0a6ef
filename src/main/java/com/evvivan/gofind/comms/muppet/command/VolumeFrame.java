/*
 * Carries the APP_VOLUME command of the PRODUCT control group, whose payload is a volume byte
 * optionally followed by a maximum. Constructors either leave data unset or pass the bytes to
 * createWith. getVolume and getMaxVolume map the stored bytes onto Status.Volume by position.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

public class VolumeFrame extends MuppetCommand<VolumeFrame.AppVolume>
{
	public VolumeFrame()
	{
		super();
	}

	public VolumeFrame(Control control)
	{
		super(control);
	}

	/**
	 * Reflection exceptions are printed and swallowed, so construction completes even if no data
	 * was set.
	 */
	public VolumeFrame(Control control, byte... data)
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
		return CommandId.APP_VOLUME;
	}

	@Override
	public ControlGroup getControlGroup()
	{
		return ControlGroup.PRODUCT;
	}

	@Override
	protected Class<AppVolume> getDataClass()
	{
		return AppVolume.class;
	}

	public static class AppVolume extends CommandData
	{
		public Byte volume;
		public Byte max;

		@Override
		public byte[] getBytes()
		{
			// max is only written after volume, so a max without a volume yields an empty payload.
			// length follows the same rule.
			return volume != null && max != null ? new byte[] {volume, max} : volume != null ? new byte[] {volume} : new byte[0];
		}

		@Override
		public int length()
		{
			return volume != null ? max != null ? 2 : 1 : 0;
		}

		@Override
		public void init(byte... params)
		{
			// Lengths other than one or two are ignored. A one-byte payload leaves any earlier max
			// in place.
			if (params.length == 1)
			{
				volume = params[0];
			}
			else if (params.length == 2)
			{
				volume = params[0];
				max = params[1];
			}
		}
	}

	public Status.Volume getVolume()
	{
		// The raw byte indexes Volume directly: 3 gives Three, and only 0 to 5 name a member.
		return Status.Volume.values()[data.volume.byteValue()];
	}

	public Status.Volume getMaxVolume()
	{
		// Applies the same indexing as getVolume to the second payload byte.
		return Status.Volume.values()[data.max.byteValue()];
	}
}
