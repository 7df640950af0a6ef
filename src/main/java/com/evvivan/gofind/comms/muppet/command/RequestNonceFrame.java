/*
 * Handles the REQUEST_NONCE command in the PRODUCT control group, whose 33-byte payload is a
 * 32-byte nonce followed by a one-byte session id. RequestNonce.init stores only exact 33-byte
 * arrays. getNonce and getSessionId split that array and return null or 0 when no valid payload is
 * present.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

import java.util.Arrays;

public class RequestNonceFrame extends MuppetCommand<RequestNonceFrame.RequestNonce> {

    private static final String TAG = RequestNonceFrame.class.getSimpleName();


    public RequestNonceFrame() {
        super();
    }

    public RequestNonceFrame(Control control) {
        super(control);
    }



    @Override
    public CommandId getCommandId() {
        return CommandId.REQUEST_NONCE;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<RequestNonce> getDataClass() {
        return RequestNonce.class;
    }

    public byte getSessionId(){
        // The session id is the last byte, at index 32.
        return data == null || data.bytes == null || data.bytes.length != 33 ? 0 : data.bytes[32];
    }

    public byte[] getNonce(){
        // Copies indices 0 to 31 into a new 32-byte array, so callers can change the result
        // without touching the stored payload.
        return data == null || data.bytes == null || data.bytes.length != 33 ? null : Arrays.copyOfRange(data.bytes,0,data.bytes.length-1);
    }


    public static class RequestNonce extends CommandData {

        private byte[] bytes;
        private final int length = 33;

        public RequestNonce() {
            super();
        }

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
            // Arrays of any other length are ignored. The accepted array is stored by reference,
            // not copied.
            if (bytes != null && bytes.length == 33) {
                this.bytes = bytes;
            }
        }
    }
}
