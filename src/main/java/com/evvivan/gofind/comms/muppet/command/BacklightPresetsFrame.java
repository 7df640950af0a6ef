/*
 * Wraps the backlight presets command in the product control group. BacklightPresets keeps the raw
 * payload array as received, accepting a one-byte form or a four-byte form whose first byte is a
 * backlight mode. The frame's getters read the mode and two brightness bytes from that array. When
 * no payload has been accepted, getMode gives null and both brightness getters give 0.
 */
package com.evvivan.gofind.comms.muppet.command;

import android.util.Log;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

public class BacklightPresetsFrame extends MuppetCommand<BacklightPresetsFrame.BacklightPresets> {
    private static final String TAG = "evvivan_" + BacklightPresetsFrame.class.getSimpleName();


    public static class BacklightPresets extends CommandData {
        public byte[] bytes = null;


        @Override
        public byte[] getBytes() {
            // The stored array itself is returned, not a copy, so a caller that changes it changes
            // the payload.
            return bytes == null ? new byte[0] : bytes;
        }

        @Override
        public int length() {
            return bytes == null ? 0 : bytes.length;
        }

        @Override
        public void init(byte... bytes) {
            if( bytes != null ) {
                // A four-byte payload is kept only when its first byte is below the count of
                // Status.Backlight constants; if there were 4 constants, a first byte of 4 would
                // be logged and dropped. Lengths other than 1 and 4 are ignored without a log.
                if (bytes.length == 4) {
                    if( bytes[0] < Status.Backlight.values().length ) {
                        this.bytes = bytes;
                    }
                    else {
                        Log.e(TAG,
                                String.format("init(bytes): error parsing backlight mode - value is %d, needs to be between 0 and %d",
                                        bytes[0], Status.Backlight.values().length));
                    }
                } else if (bytes.length == 1) {
                    this.bytes = bytes;
                }
            }
        }
    }

    public BacklightPresetsFrame() {
    }

    public BacklightPresetsFrame( Control controlByte, byte... data ) {
        try {
            createWith( controlByte, data );
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.BACKLIGHT_PRESETS;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<BacklightPresets> getDataClass() {
        return BacklightPresets.class;
    }


    public Status.Backlight getMode() {
        // Maps the first payload byte to a Status.Backlight constant by ordinal, which works for
        // the one-byte form too.
        return data.bytes == null ? null : Status.Backlight.values()[ data.bytes[0] ];
    }

    public int getBacklightBrightness() {
        // Brightness comes from byte index 2 and is clamped to 0..100, so a byte of 120 gives 100
        // and -5 gives 0; a one-byte payload gives 0.
        return data.bytes == null || data.bytes.length < 4 ? 0 : Math.min( 100,
                                                  Math.max( 0, data.bytes[2] ) );
    }

    public int getLedBrightness() {
        // Same clamping as the backlight brightness, applied to byte index 3.
        return data.bytes == null || data.bytes.length < 4 ? 0 : Math.min( 100,
                                                  Math.max( 0, data.bytes[3] ) );
    }
}
