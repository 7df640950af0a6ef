/*
 * Carries the APP_SENSITIVITY command in the PRODUCT control group, whose payload is either one
 * byte (sensitivity) or two (sensitivity then maximum). The int constructor builds the payload
 * through the inherited createWith and then logs the encoded frame as hex. getSensitivity and
 * getMaxSensitivity map the stored bytes to Status.Sensitivity by ordinal.
 */
package com.evvivan.gofind.comms.muppet.command;

import android.util.Log;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.util.Logger;

public class SensitivityFrame extends MuppetCommand<SensitivityFrame.AppSensitivity> {

    private static final String TAG = SensitivityFrame.class.getSimpleName();

    public SensitivityFrame() {
        super();
    }

    public SensitivityFrame(Control control) {
        super(control);
    }

    public SensitivityFrame(Control control, int sensitivity) {
        try {
            // The cast keeps only the low byte, so 3 becomes 0x03 and 260 becomes 0x04. If
            // createWith throws, the stack trace is printed and construction still finishes, and
            // the log line then runs regardless.
            createWith(control, new byte[]{(byte) sensitivity});
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Log.i(TAG, Logger.getHexString(getBytes()));
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.APP_SENSITIVITY;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<AppSensitivity> getDataClass() {
        return AppSensitivity.class;
    }

    public Status.Sensitivity getSensitivity() {
        // The byte is used directly as an ordinal, so sensitivity must be set and within
        // Status.Sensitivity's range.
        return Status.Sensitivity.values()[data.sensitivity];
    }

    public Status.Sensitivity getMaxSensitivity(){

        // Valid only after a two-byte payload. When only one byte was received, max is null and
        // unboxing it throws.
        return Status.Sensitivity.values()[data.max];
    }

    public static class AppSensitivity extends CommandData {
        public Byte sensitivity;
        public Byte max;
        @Override
        public byte[] getBytes() {
            // The order matches init: sensitivity first, then max when present.
            if(sensitivity != null && max != null){
                return new byte[] {sensitivity,max};
            }
            else if (sensitivity!=null){
                return new byte [] {sensitivity};
            }
            else{
                return new byte[0];
            }
        }

        @Override
        public int length() {
            if(sensitivity != null  ){
                if(max != null){
                    return 2;
                }
                return 1;
            }
            return 0;
        }

        @Override
        public void init(byte... bytes) {
            // A null array throws here, and lengths other than 1 or 2 are ignored. A one-byte init
            // after a two-byte one updates sensitivity but leaves the earlier max in place.
            if(bytes.length == 1){
                sensitivity = bytes[0];
            }
            else if (bytes.length == 2){
                sensitivity = bytes[0];
                max = bytes[1];
            }
        }
    }
}
