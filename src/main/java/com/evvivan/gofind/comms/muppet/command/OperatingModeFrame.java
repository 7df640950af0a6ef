/*
 * Wraps the one-byte OPERATING_MODE command in the PRODUCT control group. The two-argument
 * constructor builds a SingleByteData holding the desired mode for sending. getOperatingMode maps
 * the stored byte to a Status.PinpointMode by ordinal.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.SingleByteData;

public class OperatingModeFrame extends MuppetCommand<SingleByteData> {

    public OperatingModeFrame() {
        super();
    }

    public OperatingModeFrame(Control control) {
        super(control);
    }

    public OperatingModeFrame(Control control, byte desiredMode) {
        super(control);
        data = new SingleByteData();
        data.init(desiredMode);
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.OPERATING_MODE;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<SingleByteData> getDataClass() {
        return SingleByteData.class;
    }

    public Status.PinpointMode getOperatingMode() {
        // The byte is used directly as an enum ordinal. Data must be set and the value must lie
        // within PinpointMode's range, or the lookup throws.
        return Status.PinpointMode.values()[data.data];
    }
}
