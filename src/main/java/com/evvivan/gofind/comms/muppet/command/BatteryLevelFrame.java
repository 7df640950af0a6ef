/*
 * Wraps the battery level command in the product control group as a single-byte payload, which
 * getBatteryLevel turns into a Status.BatteryLevelIndicator.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.SingleByteData;

public class BatteryLevelFrame extends MuppetCommand<SingleByteData> {
    private static final String TAG = BatteryLevelFrame.class.getSimpleName();


    public BatteryLevelFrame() {
    }

    public BatteryLevelFrame( Control controlByte ) {
        super( controlByte );
    }

    /**
     * Builds a frame that carries one level byte directly, without createWith, by creating and
     * filling the SingleByteData itself.
     */
    public BatteryLevelFrame( Control controlByte, byte level ) {
        super( controlByte );
        data = new SingleByteData();
        data.init( level );
    }


    @Override
    public CommandId getCommandId() {
        return CommandId.BATTERY_LEVEL;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<SingleByteData> getDataClass() {
        return SingleByteData.class;
    }

    public Status.BatteryLevelIndicator getBatteryLevel() {
        // A level is looked up only when it is below the count of indicator constants; missing
        // data or a byte at or above that count gives null. The lookup goes through getByLevel
        // rather than by ordinal.
        if( data != null && data.data != null && data.data < Status.BatteryLevelIndicator.values().length ) {
            return Status.BatteryLevelIndicator.getByLevel( data.data );
        }
        return null;
    }
}
