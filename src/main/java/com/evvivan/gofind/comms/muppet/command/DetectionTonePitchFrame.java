/*
 * Wraps the detection tone pitch command in the product control group, carrying one byte that
 * getPitch maps onto the three TonePitch values.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.SingleByteData;

public class DetectionTonePitchFrame extends MuppetCommand<SingleByteData> {
    private static final String TAG = "evvivan_" + DetectionTonePitchFrame.class.getSimpleName();


    /**
     * Ordinals match the payload byte read by getPitch: 0 is Low, 1 Medium, 2 High.
     */
    public enum TonePitch {
        Low,
        Medium,
        High
    }


    public DetectionTonePitchFrame() {
    }

    public DetectionTonePitchFrame( Control controlByte ) {
        super( controlByte );
    }

    /**
     * Hands the raw payload to createWith; its exceptions are printed and not rethrown, so
     * construction always completes.
     */
    public DetectionTonePitchFrame( Control controlByte, byte... data ) {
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
        return CommandId.TONE_PITCH;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<SingleByteData> getDataClass() {
        return SingleByteData.class;
    }


    public TonePitch getPitch() {
        // Returns null when there is no data or the byte is 3 or more; a byte of 2 gives High.
        if( data != null && data.data != null && data.data < TonePitch.values().length ) {
            return TonePitch.values()[ data.data ];
        }
        return null;
    }
}
