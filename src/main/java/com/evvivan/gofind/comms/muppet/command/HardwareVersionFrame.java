/*
 * Wraps the hardware version query in the generic control group, reporting its single payload byte
 * as a decimal string.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.SingleByteData;

public class HardwareVersionFrame extends MuppetCommand<SingleByteData> {

    public HardwareVersionFrame() {
    }

    public HardwareVersionFrame( Control controlByte ) {
        super( controlByte );
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.HARDWARE_VERSION;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.GENERIC;
    }

    @Override
    protected Class<SingleByteData> getDataClass() {
        return SingleByteData.class;
    }

    public String getHardwareVersion() {
        // The mask reads the byte as unsigned, so 0xC8 gives "200" rather than "-56".
        return Integer.toString( data.data & 0xFF );
    }
}
