/*
 * Wraps the backlight mode command of the product control group, whose payload is either a single
 * mode byte or five bytes: the mode, two brightness values and two mode sets. BacklightMode
 * encodes and decodes that payload, picking the one-byte or five-byte form from which fields are
 * set. The frame's getters turn the stored bytes into Status.Backlight values. length always
 * reports the size of the current encoding, so it tracks whichever form getBytes would produce.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

import java.util.List;

public class BacklightModeFrame extends MuppetCommand<BacklightModeFrame.BacklightMode> {
    private static final String TAG = "evvivan_" + BacklightModeFrame.class.getSimpleName();


    public static class BacklightMode extends CommandData {
        public Byte backlight           = null;
        public Byte backlightBrightness = null;
        public Byte ledDisplayBrightness= null;
        public Byte validModes          = null;
        public Byte enabledModes        = null;
        @Override
        public byte[] getBytes() {
            // With no mode byte nothing is encoded, so the payload is empty even if the other four
            // fields are set.
            if( backlight == null ) {
                return new byte[0];
            }
            // The full form needs all four trailing fields; if any one is null only the mode byte
            // is encoded, as in a request that sets just the mode.
            if(  backlightBrightness == null  || ledDisplayBrightness == null  || validModes == null  || enabledModes == null ) {
                return new byte[] { backlight };
            }
            return  new byte[] { backlight, backlightBrightness, ledDisplayBrightness, validModes, enabledModes };
        }

        @Override
        public int length() {
            // Computed by encoding, so the result is 0, 1 or 5.
            return getBytes().length;
        }

        @Override
        public void init(byte... bytes) {
            // Only lengths 1 and 5 are read; any other length, including zero, leaves every field
            // as it was.
            if( bytes.length == 1 ) {
                backlight = bytes[0];
            }
            else if( bytes.length == 5 ) {
                backlight = bytes[0];
                backlightBrightness = bytes[1];
                ledDisplayBrightness = bytes[2];
                validModes = bytes[3];
                enabledModes = bytes[4];
            }
        }
    }


    public BacklightModeFrame() {
    }

    /**
     * Hands the control byte and raw payload to createWith; its two reflective exceptions are only
     * printed, so the constructor returns normally even when one occurs.
     */
    public BacklightModeFrame( Control controlByte, byte... data ) {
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
        return CommandId.BACKLIGHT_MODE;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<BacklightMode> getDataClass() {
        return BacklightMode.class;
    }


    public Status.Backlight getBacklight() {
        // Maps the mode byte to a Status.Backlight constant by ordinal, so a byte of 2 yields the
        // third constant.
        return Status.Backlight.values()[ data.backlight ];
    }

    public List<Status.Backlight> getEnabledBacklightModes() {
        // Passes the raw enabledModes byte to Status.Backlight.getModes, which builds the list;
        // getValidBacklightModes does the same with validModes.
        return Status.Backlight.getModes( data.enabledModes );
    }

    public List<Status.Backlight> getValidBacklightModes() {
        return Status.Backlight.getModes( data.validModes );
    }
}
