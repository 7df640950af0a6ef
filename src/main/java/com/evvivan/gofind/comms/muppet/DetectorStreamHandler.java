/*
 * Base stream handler for detector frames. It checks bytes with a CRC validator supplied by the
 * subclass and counts failed checks, while parsing input stays abstract.
 */
package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.Command;
import com.evvivan.gofind.comms.CrcValidator;
import com.evvivan.gofind.comms.StreamHandler;

public abstract class DetectorStreamHandler <CRC> implements StreamHandler<MuppetCommand<? extends CommandData>> {

	private static final String TAG = DetectorStreamHandler.class.getSimpleName();

	private CrcValidator<CRC> crcValidator;
	private int invalidCount =0;

	public DetectorStreamHandler() {
		// onCreateCrcValidator runs from this constructor, before any subclass field initializers,
		// so an override must not depend on them.
		setCrcValidator(onCreateCrcValidator());
	}

	public void setCrcValidator(CrcValidator<CRC> crcValidator) {
		this.crcValidator = crcValidator;
	}

	private CrcValidator<CRC> getCrcValidator(){
		return crcValidator;
	}

	protected CRC getCrc(byte[] bytes) {
		return getCrcValidator().createCrc(bytes);
	}

	protected boolean validate(byte[] bytes, CRC crc){
		boolean valid = getCrcValidator().isValid(bytes, crc);
		// Each failed check adds one to invalidCount, and nothing here resets it.
		if(!valid)invalidCount++;

		return valid;
	}

	public abstract CrcValidator<CRC> onCreateCrcValidator();

	@Override
	public abstract MuppetCommand<? extends CommandData> parseInput(byte[] input) throws Command.InputParsingException;

	public enum Type {

		USER_SETTINGS_CONTROL(0xFF),
		DETECTOR_STATUS_INDICATIONS(0xFD);

		public final byte type;

		Type(int type) {
			// 0xFF is stored as byte -1, so getType must be given the signed byte from the stream.
			// Values that match no type give null.
			this.type = (byte) (type & 0xFF);
		}

		public static Type getType(byte type) {

			for (Type t : values()) {
				if (t.type == type) {
					return t;
				}
			}

			return null;
		}
	}
}
