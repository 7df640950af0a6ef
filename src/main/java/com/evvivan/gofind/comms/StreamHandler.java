package com.evvivan.gofind.comms;

import java.io.ByteArrayInputStream;

/**
 * Defines a data stream handler.
 * <p>
 * The implementation should be able to take a byte array and return the correspondent command, if
 * the byte array contains an incomplete command, then it is responsible for queuing and dequeuing
 * the bytes so the output will be valid.
 * </p>
 *
 * @param <K> Command type managed by this stream handler.
 * @see Command
 */
public interface StreamHandler<K extends Command> {

	/**
	 * Parses byte[] to get a K instance.
	 *
	 * @param input The byte[] to parse.
	 * @return K instance.
	 * @throws Command.InputParsingException If the byte[] doesn't match the conditions to create a
	 *                                       command.
	 */
	K parseInput(byte[] input) throws Command.InputParsingException;

	/**
	 * Parses K into byte[].
	 *
	 * @param command Command to transform.
	 * @return byte[] ready to be arrayed into the output stream.
	 */
	byte[] parseOutput(K command);

	/**
	 * Handles input streams.
	 */
	abstract class InputByteStream extends ByteArrayInputStream {

		/**
		 * Reads only buf from offset up to offset + length. The array is not copied.
		 */
		public InputByteStream(byte[] buf, int offset, int length) {
			super(buf, offset, length);
		}

		/**
		 * Reads the whole array.
		 */
		public InputByteStream(byte[] buf) {
			super(buf);
		}
	}
}
