/*
 * Parses the six-byte PRODUCT_TYPE reply in the GENERIC control group into three 16-bit values.
 * Bytes 0-1 hold the product type, 2-3 the version and 4-5 the compatible version.
 * ProductType.init keeps the array only when exactly six bytes arrive. The getters combine each
 * byte pair through Bits.getInt and return -1 for the type or 0 for the versions while no payload
 * is stored.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.util.Bits;

public class ProductTypeFrame extends MuppetCommand<ProductTypeFrame.ProductType> {

    private static final String TAG = ProductTypeFrame.class.getSimpleName();

    public ProductTypeFrame() {
        super();
    }

    public ProductTypeFrame(Control control) {
        super(control);
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.PRODUCT_TYPE;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.GENERIC;
    }

    @Override
    protected Class<ProductType> getDataClass() {
        return ProductType.class;
    }

    public int getProductType() {
        int iValue = -1; // Undefined
        // Only the byte array is checked, so a data object must already exist before any of these
        // getters is called.
        if (data.bytes != null) {
            iValue = Bits.getInt(data.bytes[0], data.bytes[1]);
        }
        return iValue;
    }

    public int getVersion() {
        int iValue = 0;
        if (data.bytes != null) {
            iValue = Bits.getInt(data.bytes[2], data.bytes[3]);
        }
        return iValue;
    }

    public int getCompatibleVersion() {
        int iValue = 0;
        if (data.bytes != null) {
            iValue = Bits.getInt(data.bytes[4], data.bytes[5]);
        }
        return iValue;
    }

    public static class ProductType extends CommandData {

        private byte[] bytes;

        @Override
        public byte[] getBytes() {
            // Returns an empty array before a valid init, so it matches length() returning 0.
            return bytes == null ? new byte[0] : bytes;
        }

        @Override
        public int length() {
            return bytes == null ? 0 : bytes.length;
        }

        @Override
        public void init(byte... bytes) {
            // Any other length is silently ignored, and an accepted array is kept by reference.
            if (bytes != null && bytes.length == 6) {
                this.bytes = bytes;
            }
        }
    }
}
