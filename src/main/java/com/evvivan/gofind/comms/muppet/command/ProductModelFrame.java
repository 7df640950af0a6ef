/*
 * Reads the one-byte PRODUCT_MODEL reply in the PRODUCT control group and converts the device's
 * model id, which starts at 1, into a Status.ProductModel. ModelId's three constants serve here
 * only as the upper bound for accepted ids.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.SingleByteData;

public class ProductModelFrame extends MuppetCommand<SingleByteData> {

    private static final String TAG = ProductModelFrame.class.getSimpleName();

    public enum ModelId {

        GO_FIND_20_JD_STANDARD,
        GO_FIND_40_JD_PRIMARY,
        GO_FIND_60_JD_ADVANCED,
    }

    public ProductModelFrame() {
        super();
    }

    public ProductModelFrame(Control control) {
        super(control);
    }

    @Override
    public CommandId getCommandId() { return CommandId.PRODUCT_MODEL; }

    @Override
    public ControlGroup getControlGroup() { return ControlGroup.PRODUCT; }

    @Override
    protected Class<SingleByteData> getDataClass() {
        return SingleByteData.class;
    }

    public Status.ProductModel getProductModel() {
        Status.ProductModel model = null;
        // Id 1 maps to index 0 and id 3 to index 2. Id 0 or a negative byte is clamped to index 0
        // by Math.max, and ids above 3 return null. This assumes Status.ProductModel has at least
        // three values.
        if (data != null && data.data != null && data.data <= ModelId.values().length) {
            model = Status.ProductModel.values()[Math.max(0,data.data-1)]; // model ids start at 1
        }

        return model;
    }
}
