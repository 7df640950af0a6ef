/*
 * Parses the five-byte SOFTWARE_VERSION reply in the GENERIC control group. Bytes 0-2 form a
 * dotted three-part version and bytes 3-4 a 16-bit build number. SoftwareVersion.init keeps only
 * five-byte arrays. Both getters return "Undefined" until such an array is stored, but they need
 * the data object itself to exist.
 */
package com.evvivan.gofind.comms.muppet.command;

import android.annotation.SuppressLint;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.util.Bits;

public class SoftwareVersionFrame extends MuppetCommand<SoftwareVersionFrame.SoftwareVersion> {

    private static final String TAG = SoftwareVersionFrame.class.getSimpleName();

    private static final String UNDEFINED = "Undefined";

    public SoftwareVersionFrame() {
        super();
    }

    public SoftwareVersionFrame(Control control) {
        super(control);
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.SOFTWARE_VERSION;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.GENERIC;
    }

    @Override
    protected Class<SoftwareVersion> getDataClass() {
        return SoftwareVersion.class;
    }

    @SuppressLint("DefaultLocale")
    public String getSoftwareVersion() {
        String stVersion = UNDEFINED;
        if (data.bytes != null) {
            // Each byte is masked to 0..255, so bytes {1, 2, 0xFA} format as "1.2.250". The
            // suppression covers lint's warning that String.format uses the default locale.
            stVersion = String.format("%d.%d.%d",
                    ((int) data.bytes[0]) & 0x000000FF,
                    ((int) data.bytes[1]) & 0x000000FF,
                    ((int) data.bytes[2]) & 0x000000FF);
        }
        return stVersion;
    }

    public String getSoftwareBuild() {
        String stVersion = UNDEFINED;
        if (data.bytes != null) {
            // Bits.getInt combines bytes 3 and 4 into one integer, which is returned as its
            // decimal string.
            int iVersion = Bits.getInt(data.bytes[3], data.bytes[4]);
            stVersion = String.valueOf(iVersion);
        }
        return stVersion;
    }

    public static class SoftwareVersion extends CommandData {

        private byte[] bytes;

        @Override
        public byte[] getBytes() {
            return bytes == null ? new byte[0] : bytes;
        }

        @Override
        public int length() {
            return bytes == null ? 0 : bytes.length;
        }

        @Override
        public void init(byte... bytes) {
            // Any other length leaves the stored array unchanged, and an accepted array is kept by
            // reference.
            if (bytes != null && bytes.length == 5) {
                this.bytes = bytes;
            }
        }
    }
}
