/*
 * Decodes one status byte from the device into a StatusId taken from its upper three bits and a
 * StatusValue matched against its lower five bits. getStatus runs getStatusId and then
 * getStatusValue, which searches the value array that each StatusId holds. Most value enums match
 * the low bits by ordinal. Discrimination and TargetId match by their own flag values instead, so
 * the same low bits mean a position or a flag depending on the id. The enums also offer lookups
 * from raw numbers and bit masks.
 */
package com.evvivan.gofind.comms.muppet.command;

import java.util.ArrayList;
import java.util.List;

public class Status
{
	public static String TAG = Status.class.getSimpleName();

	/**
	 * Example: 0x43 has upper bits 010, which is index 2, BATTERY_LEVEL_INDICATOR. Its low bits
	 * 00011 match Full by ordinal 3. The value is null when no member matches.
	 */
	public static Status getStatus(byte value)
	{
		StatusId statusId = getStatusId(value);
		StatusValue statusValue = getStatusValue(statusId, value);
		return new Status(statusId, statusValue);
	}

	public static StatusId getStatusId(byte value)
	{
		// The shift binds tighter than the mask, and the mask drops the sign bits that a negative
		// byte extends. The index is therefore always 0 to 7, which always falls within the eight
		// StatusId members.
		int index = value >> 5 & 7; // upper three bits select the status id
		return StatusId.values()[index];
	}

	public static StatusValue getStatusValue(StatusId statusId, byte value)
	{
		int lowBits = value & 31; // lower five bits carry the value

		// Returns the first member, in declaration order, whose equals(int) accepts the low bits,
		// or null when none does, e.g. Volume with low bits 9.
		for (StatusValue v : statusId.values)
		{
			if (v.equals(lowBits))
			{
				return v;
			}
		}

		return null;
	}

	public interface StatusValue
	{
		boolean equals(int value);
	}

	public enum ProductModel implements StatusValue
	{
		Standard,
		Primary,
		Advanced;

		public static ProductModel getModelFromValue(int rawValue)
		{
			// Raw values are one-based: 1 gives Standard, 3 gives Advanced, and 0 or anything
			// above 3 gives null.
			final int i = rawValue - 1;
			return (0 <= i && i < values().length ? values()[i] : null);
		}

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
	}


	public enum Volume implements StatusValue
	{
		Zero,
		One,
		Two,
		Three,
		Four,
		Five,
		;

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
	}
	public enum Sensitivity implements StatusValue
	{
		Zero,
		One,
		Two,
		Three,
		Four,
		Five,
		;

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
	}
	public enum Backlight implements StatusValue
	{
		DAY_MODE,
		NIGHT_MODE,
		CUSTOM_MODE_1,
		CUSTOM_MODE_2,
		CUSTOM_MODE_3
		;

		private static final String TAG = Backlight.class.getSimpleName();
		/**
		 * One bit flag per mode: DAY_MODE is 1 and CUSTOM_MODE_3 is 16.
		 */
		public final int value = 1 << ordinal();

		public static List<Backlight> getModes(byte modesMask)
		{
			ArrayList<Backlight> result = new ArrayList<>();
			for (Backlight mode : values())
			{
				// Bit i of the mask selects the mode with ordinal i, so mask 0x05 gives DAY_MODE
				// and CUSTOM_MODE_1. Bits above the fifth are ignored.
				if (((modesMask >> mode.ordinal()) & 1) == 1) result.add(mode);
			}
			return result;
		}

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
	}
	public enum PinpointMode implements StatusValue
	{
		Detection, Pinpoint
		;

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
	}

	public enum Discrimination implements StatusValue
	{
		ALL_METAL,
		NON_FERROUS,
		COINS_AND_RINGS,
		COINS,
		;
		public final int value = 1 << ordinal();

		@Override
		public boolean equals(int value)
		{
			// Matching uses the flag rather than the ordinal, so in a status byte COINS is low
			// bits 8, not 3.
			return this.value == value;
		}

		/**
		 * Returns the member whose flag equals value exactly, so a combined value such as 3 gives
		 * null.
		 */
		public static Discrimination get(int value)
		{
			for (Discrimination d : values())
			{
				if (d.value == value) return d;
			}
			return null;
		}

		public static List<Discrimination> getValidSettings(byte discriminationMask)
		{
			ArrayList<Discrimination> result = new ArrayList<>();
			for (Discrimination mode : values())
			{
				if (((discriminationMask >> mode.ordinal()) & 1) == 1) result.add(mode);
			}
			return result;
		}
	}


	public enum BatteryLevelIndicator implements StatusValue
	{
		/**
		 * level differs from the ordinal. equals(int) matches ordinals 0 to 3, while getByLevel
		 * takes -1 to 2, so Critical is status value 0 but level -1.
		 */
		Critical(-1),
		Low(0),
		Half(1),
		Full(2);
		private final int level;

		private BatteryLevelIndicator(int level)
		{
			this.level = level;
		}

		public static BatteryLevelIndicator getByLevel(int level)
		{
			for (BatteryLevelIndicator v : BatteryLevelIndicator.values())
				if (v.level == level) return v;
			return null;
		}

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
	}
	public enum TargetDepth implements StatusValue
	{
		Off, Shallow, Medium, Deep
		;

		@Override
		public boolean equals(int value)
		{
			return ordinal() == value;
		}
		public static TargetDepth get(int value)
		{
			for (TargetDepth depth : values())
				if (depth.ordinal() == value) return depth;
			// Unknown values fall back to Off instead of null.
			return Off;
		}
	}
	public enum TargetId implements StatusValue
	{
		/**
		 * Each target id carries a flag value, used by equals(int) and get, and the Discrimination
		 * it corresponds to. None has no Discrimination, so getDiscrimination returns null for it.
		 */
		None(0, null),
		Coins(1, Discrimination.COINS),
		Rings(2, Discrimination.COINS_AND_RINGS),
		Foil(4, Discrimination.NON_FERROUS),
		Ferrous(8, Discrimination.ALL_METAL),
		;

		private TargetId(int value, Discrimination discriminationMask)
		{
			this.value = value;
			this.discriminationMask = discriminationMask;
		}

		private final int value;
		private Discrimination discriminationMask;

		@Override
		public boolean equals(int value)
		{
			return this.value == value;
		}

		public Discrimination getDiscrimination()
		{
			return discriminationMask;
		}

		public static TargetId get(int value)
		{
			for (TargetId id : values())
			{
				if (id.value == value) return id;
			}
			// Unknown values give None, so this lookup never returns null.
			return None;
		}

	}

	public enum StatusId
	{
		TARGET_ID(TargetId.values()),
		TARGET_DEPTH(TargetDepth.values()),
		BATTERY_LEVEL_INDICATOR(BatteryLevelIndicator.values()),
		DISCRIMINATION_MASK(Discrimination.values()),
		PINPOINT_MODE(PinpointMode.values()),
		BACKLIGHT_MODE(Backlight.values()),
		SENSITIVITY(Sensitivity.values()),
		VOLUME(Volume.values()),
		;

		/**
		 * Candidate values for getStatusValue, in the declaration order of each value enum.
		 */
		public final StatusValue[] values;

		private StatusId(StatusValue[] values)
		{
			this.values = values;
		}
	}

	public StatusId id;
	public StatusValue value;

	private Status(StatusId id, StatusValue value)
	{
		this.id = id;
		this.value = value;
	}
}
