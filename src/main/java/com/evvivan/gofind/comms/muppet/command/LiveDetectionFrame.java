/*
 * Parses the seven-byte payload of a LIVE_DETECTION command in the PRODUCT control group and
 * exposes its fields. LiveDetection.init stores the raw array only when exactly seven bytes
 * arrive. The outer getters read fixed offsets from that array and return a default (-1 for the
 * tick, 0 or Off otherwise) while the inherited data or its bytes are null. isSameDetection
 * compares offsets 1 to 6 of two frames, so frames that differ only in their tick count as the
 * same detection.
 */
package com.evvivan.gofind.comms.muppet.command;

import android.util.Log;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

public class LiveDetectionFrame extends MuppetCommand<LiveDetectionFrame.LiveDetection> {
    private static final String TAG = LiveDetectionFrame.class.getSimpleName();

    private static final int TICK = 0;                          // Tick
    private static final int TARGET_ANGLE = 1;                  // Target angle MSB, followed by LSB
    private static final int TARGET_SNR = 3;                    // SNR of the detected target
    private static final int GREEN_LEDS = 4;                    // Green tracking LEDs
    private static final int RED_LEDS = 5;                      // Red stop LEDs
    private static final int TARGET_ID_DEPTH = 6;               // Target ID MSB and Target Depth LSB

    // Byte range compared when checking for the same detection
    private static final int DETECTION_COMPARE_START = 1;
    private static final int DETECTION_COMPARE_SIZE = 6;

    @Override
    public CommandId getCommandId() {
        return CommandId.LIVE_DETECTION;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<LiveDetection> getDataClass() {
        return LiveDetection.class;
    }

    public int getTick() {
        // Masking with 0xff turns the signed byte into 0..255, so -1 can only mean that no payload
        // is stored.
        return data != null && data.bytes != null ? 0xff & data.bytes[TICK] : -1;
    }

    public byte getRedLedByte() {
        return  data != null && data.bytes != null ? data.bytes[RED_LEDS] : 0;
    }

    public byte getGreenLedByte() {
        return  data != null && data.bytes != null ? data.bytes[GREEN_LEDS] : 0;
    }

    public float getTargetAngle() {
        float fValue = 0;
        if (data != null && data.bytes != null) {
            // The angle is a big-endian 16-bit value in hundredths: MSB 0x01 and LSB 0x2C give
            // 0x012C = 300, returned as 3.0. The LSB mask stops sign extension, since byte 0x9C
            // would otherwise widen to -100 instead of 156.
            int iMsb = (((int) data.bytes[TARGET_ANGLE]) << 8) & 0xFF00;
            int iLsb = (((int) data.bytes[TARGET_ANGLE + 1]) & 0x00FF);
            int iAngle = (iMsb | iLsb);
            fValue = (float) ((double)iAngle / 100.0);
        }
        return fValue;
    }

    public int getSNR() {
        return data != null && data.bytes != null ? ((int)data.bytes[TARGET_SNR]) & 0xff : 0;
    }

    public Status.TargetId getTargetId() {
        // getTargetIdInt returns 0 when there is no payload, so Status.TargetId.get always
        // receives a value from 0 to 15.
        return Status.TargetId.get(getTargetIdInt());
    }

    public int getTargetIdInt() {
        // The high nibble holds the target id. For 0xA5 the byte widens to -91, the shift gives -6
        // and the 0x0f mask leaves 10, so sign extension cannot leak into the result.
        return data != null && data.bytes != null ? (((int) data.bytes[TARGET_ID_DEPTH]) >> 4) & 0x000f : 0;
    }

    public Status.TargetDepth getTargetDepth() {
        return data != null && data.bytes != null ? Status.TargetDepth.get(getTargetDepthInt()) : Status.TargetDepth.Off;
    }

    public int getTargetDepthInt() {
        // The low nibble holds the depth, so 0x35 gives depth 5 while getTargetIdInt gives 3.
        return data != null && data.bytes != null ? (((int) data.bytes[TARGET_ID_DEPTH])) & 0x000f : 0;
    }

    public boolean isSameDetection(final LiveDetectionFrame compareDetection) {
        boolean isSame = false;

        // Make sure both frames are not null and hold detection bytes
        if (compareDetection != null && data != null && data.bytes != null && compareDetection.data != null && compareDetection.data.bytes != null) {
            isSame = true;
            // These are the bytes that are used to validate its the same detection
            for (int i = DETECTION_COMPARE_START; i < DETECTION_COMPARE_START + DETECTION_COMPARE_SIZE; i++) {
                if (data.bytes[i] != compareDetection.data.bytes[i]) {
                    isSame = false;
                    break;
                }
            }
        }
        return isSame;
    }

    public static class LiveDetection extends CommandData {

        private static final int TOTAL_BYTES = 7;
        private byte[] bytes;

        @Override
        public byte[] getBytes() {
            // An empty array keeps getBytes consistent with length() returning 0 before a valid
            // init.
            return bytes == null ? new byte[0] : bytes;
        }

        @Override
        public int length() {
            return bytes == null ? 0 : bytes.length;
        }

        @Override
        public void init(byte... bytes) {
            // The array is kept by reference. On a wrong length the error is logged and any
            // earlier bytes stay as they were, or null on the first call.
            if (bytes != null && bytes.length == TOTAL_BYTES) { // 7 bytes expected
                this.bytes = bytes;
            } else {
                String err = "Incorrect number of bytes for Detector Status, received %d, requires %d";
                Log.e(TAG, String.format(err, bytes == null ? 0 : bytes.length, TOTAL_BYTES));
            }
        }
    }
}
