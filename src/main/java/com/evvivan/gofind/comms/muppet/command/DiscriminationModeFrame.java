/*
 * Wraps the discrimination mode command in the product control group, whose payload is a current
 * setting byte, optionally followed by a byte describing the valid settings. DiscriminationMask
 * encodes one or two bytes depending on which fields are set and decodes the same two lengths. The
 * frame then maps those bytes onto Status.Discrimination values.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

import java.util.List;

public class DiscriminationModeFrame extends MuppetCommand<DiscriminationModeFrame.DiscriminationMask> {
    private static final String TAG = "evvivan_" + DiscriminationModeFrame.class.getSimpleName();


    public static class DiscriminationMask extends CommandData {
        public Byte discrimination = null;
        public Byte validDiscriminations = null;
        @Override
        public byte[] getBytes() {
            // The second byte is sent only together with the first, so setting
            // validDiscriminations alone produces an empty payload.
            if( discrimination == null ) return new byte[0];
            if( validDiscriminations == null ) return new byte[] { discrimination };
            return  new byte[] { discrimination, validDiscriminations };
        }

        @Override
        public int length() {
            return getBytes().length;
        }

        @Override
        public void init(byte... bytes) {
            // Lengths other than 1 and 2 leave both fields untouched, and a one-byte payload does
            // not clear an earlier validDiscriminations.
            if( bytes.length == 1 ) {
                discrimination = bytes[0];
            }
            else if( bytes.length == 2 ) {
                discrimination = bytes[0];
                validDiscriminations = bytes[1];
            }
        }
    }


    public DiscriminationModeFrame() {
    }

    public DiscriminationModeFrame( Control controlByte ) {
        super( controlByte );
    }

    /**
     * Hands the raw payload to createWith; its exceptions are printed and not rethrown.
     */
    public DiscriminationModeFrame( Control controlByte, byte... data ) {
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
        return CommandId.DISCRIMINATION_MODE;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<DiscriminationMask> getDataClass() {
        return DiscriminationMask.class;
    }


    public Status.Discrimination getDiscriminationMask() {
        // Looks up the current setting by ordinal, so a byte of 0 gives the first
        // Status.Discrimination constant.
        return Status.Discrimination.values()[ data.discrimination ];
    }

    public List<Status.Discrimination> getValidDiscriminationMasks() {
        // Passes the raw valid-settings byte to Status.Discrimination.getValidSettings, which
        // builds the list.
        return Status.Discrimination.getValidSettings( data.validDiscriminations );
    }
}
