/*
 * Enumerates the command identifiers of the frame protocol, each carrying its numeric id, and maps
 * each one to the frame class that represents it. Lookups run two ways: get(int) turns a wire id
 * into a constant, and getClassForId turns a constant into a MuppetCommand subclass.
 */
package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.muppet.command.BacklightModeFrame;
import com.evvivan.gofind.comms.muppet.command.BacklightPresetsFrame;
import com.evvivan.gofind.comms.muppet.command.BatteryLevelFrame;
import com.evvivan.gofind.comms.muppet.command.DetectionTonePitchFrame;
import com.evvivan.gofind.comms.muppet.command.DiscriminationModeFrame;
import com.evvivan.gofind.comms.muppet.command.HardwareVersionFrame;
import com.evvivan.gofind.comms.muppet.command.HeadphoneStatusFrame;
import com.evvivan.gofind.comms.muppet.command.LegacyAuthenticationFrame;
import com.evvivan.gofind.comms.muppet.command.LiveDetectionFrame;
import com.evvivan.gofind.comms.muppet.command.MobileAuthTokenFrame;
import com.evvivan.gofind.comms.muppet.command.OperatingModeFrame;
import com.evvivan.gofind.comms.muppet.command.ProductModelFrame;
import com.evvivan.gofind.comms.muppet.command.ProductTypeFrame;
import com.evvivan.gofind.comms.muppet.command.RequestNonceFrame;
import com.evvivan.gofind.comms.muppet.command.SensitivityFrame;
import com.evvivan.gofind.comms.muppet.command.SoftwareVersionFrame;
import com.evvivan.gofind.comms.muppet.command.TargetAngleFrame;
import com.evvivan.gofind.comms.muppet.command.TimeSyncFrame;
import com.evvivan.gofind.comms.muppet.command.UniqueSerialNumberFrame;
import com.evvivan.gofind.comms.muppet.command.VolumeFrame;

import java.util.HashMap;

public enum CommandId {

	REQUEST_NONCE(0x19),
	MOBILE_AUTH_TOKEN(0x1A),
	LEGACY_AUTHENTICATION(0x01),
	OPERATING_MODE(0x17),
	APP_SENSITIVITY(0x21),
	APP_VOLUME(0x22),
	DISCRIMINATION_MODE(0x1F),
	BACKLIGHT_MODE(0x1B),
	BACKLIGHT_PRESETS(0x1C),
	BATTERY_LEVEL(0x1D),
	TONE_PITCH(0x1E),
	LIVE_DETECTION(0x20),
	TIME_SYNC(0xA8),

	SOFTWARE_VERSION(0x03),
	HARDWARE_VERSION(0x23),
	UNIQUE_SERIAL_NUMBER(0x11),
	PRODUCT_TYPE(0x14),
	PRODUCT_MODEL(0x18),
	HEADPHONE_STATUS(0x0B),

	TARGET_ANGLE(0x9F),
	PINPOINT_LED(0xA0),
	DETECTION_LED(0xA1);

	/**
	 * Every constant has a key here. PINPOINT_LED and DETECTION_LED map to null, so they get no
	 * frame class.
	 */
	private static HashMap<CommandId, Class<? extends MuppetCommand<?>>> MAP;

	static {
		MAP = new HashMap<CommandId, Class<? extends MuppetCommand<?>>>();
		MAP.put(REQUEST_NONCE, RequestNonceFrame.class);
		MAP.put(OPERATING_MODE, OperatingModeFrame.class);
		MAP.put(APP_SENSITIVITY, SensitivityFrame.class);
		MAP.put(APP_VOLUME, VolumeFrame.class);
		MAP.put(DISCRIMINATION_MODE, DiscriminationModeFrame.class);
		MAP.put(BACKLIGHT_MODE, BacklightModeFrame.class);
		MAP.put(BACKLIGHT_PRESETS, BacklightPresetsFrame.class);
		MAP.put(TONE_PITCH, DetectionTonePitchFrame.class);
		MAP.put(LIVE_DETECTION, LiveDetectionFrame.class);

		MAP.put(SOFTWARE_VERSION, SoftwareVersionFrame.class);
		MAP.put(HARDWARE_VERSION, HardwareVersionFrame.class);
		MAP.put(UNIQUE_SERIAL_NUMBER, UniqueSerialNumberFrame.class);
		MAP.put(PRODUCT_TYPE, ProductTypeFrame.class);
		MAP.put(PRODUCT_MODEL, ProductModelFrame.class);
		MAP.put(HEADPHONE_STATUS, HeadphoneStatusFrame.class);

		MAP.put(TARGET_ANGLE, TargetAngleFrame.class);

		MAP.put(LEGACY_AUTHENTICATION, LegacyAuthenticationFrame.class);

		MAP.put(TIME_SYNC, TimeSyncFrame.class);

		MAP.put(MOBILE_AUTH_TOKEN, MobileAuthTokenFrame.class);

		MAP.put(PINPOINT_LED, null);
		MAP.put(DETECTION_LED, null);

		MAP.put(BATTERY_LEVEL, BatteryLevelFrame.class);
	}

	/**
	 * Returns null for the two LED ids, and also for a null argument because no null key is
	 * stored.
	 */
	public static Class<? extends MuppetCommand<?>> getClassForId(CommandId id) {
		return MAP.get(id);
	}

	/**
	 * Wire value, at most 0xA8 here. ControlHeader splits it into a high byte and a low byte, so
	 * TIME_SYNC is written as 0x00 then 0xA8.
	 */
	public final int id;

	private CommandId(int value) {
		id = value;
	}

	/**
	 * Linear scan over all constants. The ids are all distinct, so the first match is the only
	 * one: get(0x20) gives LIVE_DETECTION, and get(0x02) gives null because no constant uses 2.
	 */
	public static CommandId get(int id) {

		for (CommandId c : values()) {
			if (c.id == id)
				return c;
		}

		return null;
	}
}
