/*
 * Buffers incoming serial bytes and cuts them into frames. write collapses each doubled DELIMITER
 * to one before buffering, and carries a flag across calls so that a pair split between two chunks
 * still collapses. getFrame then looks for DELIMITER followed by START, reads the length byte, and
 * returns the frame only if it ends in DELIMITER then END.
 */
package com.evvivan.gofind.comms.sercomm;

import com.evvivan.gofind.comms.BufferedInputHandler;
import com.evvivan.gofind.comms.Connection;

import java.util.Arrays;

public class SercommInputHandler extends BufferedInputHandler {

    private static final String TAG = SercommInputHandler.class.getSimpleName();

    private static final byte MIN_FRAME_SIZE = 8;
    private static final byte DELIMITER = (byte) 0x10;
    private static final byte START = (byte) 0x02;
    private static final byte END = (byte) 0x03;
    /**
     * True when the previous chunk ended in a DELIMITER that was not half of a pair.
     */
    private boolean dleByteLast = false;

    public SercommInputHandler(Connection.InputHandler inputHandler) {
        super(inputHandler);
    }

    @Override
    public synchronized boolean write(byte[] inputBytes) {
        // If the previous chunk ended with an unpaired DELIMITER, a leading DELIMITER in this chunk
        // is treated as the second half of a doubled pair and dropped.
        if (dleByteLast && inputBytes != null && inputBytes.length > 0 && inputBytes[0] == DELIMITER) {
            inputBytes = Arrays.copyOfRange(inputBytes, 1, inputBytes.length);
        }

        if (inputBytes != null && inputBytes.length > 1) {
            int numDle = 0;
            boolean pairAtEnd = false;
            // Finds non-overlapping pairs from left to right, skipping each pair's second byte:
            // with D for DELIMITER, {X,D,D,D} gives numDle 1 and pairAtEnd false, leaving the last
            // D unpaired.
            for (int i = 0; i < inputBytes.length - 1; i++) {
                if (inputBytes[i] == DELIMITER && inputBytes[i + 1] == DELIMITER) {
                    numDle++;
                    i++;
                    pairAtEnd = i == inputBytes.length - 1;
                }
            }

            if (numDle != 0) {
                byte[] inputBytesMinusDle = new byte[inputBytes.length - numDle];
                int inputIndex = 0;
                // Skips the first byte of each pair, so {A,D,D,B} becomes {A,D,B}, and the output
                // is exactly numDle bytes shorter than the input.
                for (int i = 0; i < inputBytesMinusDle.length; i++) {
                    if (inputIndex + 1 < inputBytes.length
                            && inputBytes[inputIndex] == DELIMITER && inputBytes[inputIndex + 1] == DELIMITER) {
                        inputIndex++;
                    }
                    inputBytesMinusDle[i] = inputBytes[inputIndex++];
                }

                // Only a DELIMITER left unpaired at the end of the chunk waits for its second half;
                // a chunk ending in a whole pair does not.
                dleByteLast = !pairAtEnd && inputBytes[inputBytes.length - 1] == DELIMITER;
                return super.write(inputBytesMinusDle);
            }
        }

        dleByteLast = inputBytes.length > 0 && inputBytes[inputBytes.length - 1] == DELIMITER;
        return super.write(inputBytes);
    }

    @Override
    public byte[] getFrame() {
        byte[] returnFrame = null;
        int frameStart = moveToStart();
        if (frameStart != -1) {
            if (availableForRead() >= MIN_FRAME_SIZE) {
                // The byte three places after the frame start, read unsigned, plus MIN_FRAME_SIZE
                // gives the whole frame length; for example, a length byte of 5 means 13 bytes.
                int frameLength = peekUByte(wrap(frameStart + 3)) + MIN_FRAME_SIZE;
                if (availableForRead() >= frameLength) {
                    int frameEnd = wrap(frameStart + frameLength);

                    if (peekByte(wrap(frameEnd - 2)) == DELIMITER &&
                            peekByte(wrap(frameEnd - 1)) == END) {
                        returnFrame = read(frameEnd);
                    } else {
                        // A frame of that length without the DELIMITER END trailer is skipped
                        // whole, so this call returns null and the next one searches past it.
                        moveReadTo(frameEnd);
                    }
                }
            }
        }

        return returnFrame;
    }

    private int findDlxSequence(byte identifierAfterDelimiter) {
        int dleLocation = find(DELIMITER);

        while (dleLocation != -1) {
            if (peekByte(wrap(dleLocation + 1)) == identifierAfterDelimiter) {
                break;
            }
            dleLocation = findFrom(DELIMITER, wrap(dleLocation + 1));
        }
        return dleLocation;
    }

    /**
     * Discards the bytes before the first DELIMITER START pair; when none is buffered it returns
     * -1 and moves nothing.
     */
    private int moveToStart() {
        int dleLocation = findDlxSequence(START);
        if (dleLocation != -1) {
            moveReadTo(dleLocation);
        }
        return dleLocation;
    }
}
