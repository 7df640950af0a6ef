/*
 * Builds and parses the 65-byte MOBILE_AUTH_TOKEN payload in the PRODUCT control group: a 32-byte
 * hashed token, a 32-byte hashed publisher id and a one-byte session id, in that order. The
 * three-argument constructor sets the control to SET and fills VerifySignedToken directly.
 * init(byte...) splits a received array into the same three fields, and getBytes joins them back
 * in the same order.
 */
package com.evvivan.gofind.comms.muppet.command;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

import java.util.Arrays;

public class MobileAuthTokenFrame extends MuppetCommand<MobileAuthTokenFrame.VerifySignedToken> {

    private static final String TAG = MobileAuthTokenFrame.class.getSimpleName();

    public MobileAuthTokenFrame() {
        super();
    }

    public MobileAuthTokenFrame(Control control, ControlGroup group) {
        super(control);
    }

    public MobileAuthTokenFrame(byte[] hashedToken, byte[] hashedPublisherId, byte sessionId){
        super(Control.SET);
        data = new VerifySignedToken();
        // With two arrays and a byte, this call resolves to the private three-argument init rather
        // than the varargs overload. That private init is reachable here because VerifySignedToken
        // is nested in this class.
        data.init(hashedToken,hashedPublisherId,sessionId);
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.MOBILE_AUTH_TOKEN;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    public void sha(){

    }

    @Override
    protected Class<VerifySignedToken> getDataClass() {
        return VerifySignedToken.class;
    }

    public static class VerifySignedToken extends CommandData {

        private static final int LENGTH = 65;
        private byte[] hashedToken;
        private byte[] hashedPublisherId;
        private byte sessionId;

        @Override
        public byte[] getBytes() {
            byte[] bytes;
            if (hashedToken == null || hashedPublisherId == null) {
                bytes = new byte[0];
            } else {
                // The buffer is a fixed 65 bytes, so hashedToken and hashedPublisherId must total
                // 64 bytes. More would overrun the buffer, and fewer would put sessionId earlier
                // and leave zeros at the end.
                bytes = new byte[LENGTH];
                int i = 0;
                for (byte tmp : hashedToken) {
                    bytes[i] = tmp;
                    i++;
                }
                for (byte tmp : hashedPublisherId) {
                    bytes[i] = tmp;
                    i++;
                }
                bytes[i] = sessionId;
            }
            return bytes;
        }

        @Override
        public int length() {
            // Reports 65 as soon as both arrays are set, without checking their sizes.
            return hashedToken == null || hashedPublisherId == null ? 0 : LENGTH;
        }

        @Override
        public void init(byte... bytes) {
            // The split is indices 0-31 for the token, 32-63 for the publisher id and 64 for the
            // session id. Null or wrong-length input is ignored, leaving the fields unchanged.
            if (bytes != null && bytes.length == LENGTH) {
                byte[] signedToken = Arrays.copyOfRange(bytes, 0, 32);
                byte[] hashedPublisherId = Arrays.copyOfRange(bytes, 32, 64);
                byte sessionId = bytes[64];
                init(signedToken, hashedPublisherId, sessionId);
            }
        }

        private void init(byte[] signedToken, byte[] hashedPublisherId, byte sessionId) {
            // References are stored, not copied, so later changes to the caller's arrays show up
            // in getBytes.
            this.hashedToken = signedToken;
            this.hashedPublisherId = hashedPublisherId;
            this.sessionId = sessionId;
        }
    }

}
