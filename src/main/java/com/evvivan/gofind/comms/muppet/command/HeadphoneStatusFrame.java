/*
 * Wraps the headphone status command in the generic control group; its one payload byte maps by
 * ordinal onto Headphone.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.SingleByteData;

public class HeadphoneStatusFrame extends MuppetCommand<SingleByteData> {
    private static final String TAG = HeadphoneStatusFrame.class.getSimpleName();


    public enum Headphone {
        NOT_CONNECTED,
        CONNECTED
    }


    public HeadphoneStatusFrame() {
    }

    public HeadphoneStatusFrame( Control controlByte ) {
        super( controlByte );
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.HEADPHONE_STATUS;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.GENERIC;
    }

    @Override
    protected Class<SingleByteData> getDataClass() {
        return SingleByteData.class;
    }

    public Headphone getHeadphoneStatus() {
        // A byte of 0 means NOT_CONNECTED and 1 means CONNECTED; missing data or a byte of 2 or
        // more gives null.
        return data!= null  &&  data.data != null  &&  data.data < Headphone.values().length
                ? Headphone.values()[ data.data ]
                : null;
    }
}
