/*
 * Carries the legacy authentication exchange in the generic control group. The first payload byte
 * selects a sub-command by AuthenticationCommand ordinal: LOGOUT with an optional group byte,
 * NONCE with four nonce bytes, HASH with a group byte and sixteen hash bytes. LegacyAuthentication
 * encodes and decodes that layout, switching on the sub-command in both directions. One
 * constructor builds a GET frame holding only the sub-command byte; another builds a SET frame
 * that carries a group and a hash response.
 */
package com.evvivan.gofind.comms.muppet.command;

import android.util.Log;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;

import java.util.Arrays;

public class LegacyAuthenticationFrame
            extends MuppetCommand<LegacyAuthenticationFrame.LegacyAuthentication>
{
    private static final String TAG = LegacyAuthenticationFrame.class.getSimpleName();

    public enum AuthenticationCommand {
        LOGOUT,
        NONCE,
        HASH
    }

    public static class LegacyAuthentication extends CommandData {
        public static final byte GROUP = 0x00;

        public Byte  authCmd = null;
        public Byte  group   = null;
        public byte[] nonce  = null;
        public byte[] hash   = null;

        public LegacyAuthentication() {} // empty constructor - required for reflection

        public LegacyAuthentication( byte authCommand, byte group, byte[] hash ) {
            authCmd    = authCommand;
            this.group = group;
            this.hash  = hash;
        }

        @Override
        public byte[] getBytes() {
            if( authCmd == null ) return new byte[0];

            // The sub-command byte is the AuthenticationCommand ordinal, so 0 is LOGOUT, 1 NONCE
            // and 2 HASH.
            switch( AuthenticationCommand.values()[ authCmd ] ) {
                case LOGOUT: return group == null ? new byte[] { authCmd } : new byte[] { authCmd, group };
                case NONCE:
                    if( nonce == null ) return new byte[] { authCmd };
                    // The nonce layout is fixed at five bytes, the command followed by four nonce
                    // bytes, matching init's copy of bytes 1 to 4.
                    byte[] n = new byte[ 5 ];
                    n[0] = authCmd;
                    int i = 1;
                    for( byte b : nonce ) {
                        n[i++] = b;
                    }
                    return n;
                case HASH:
                    if( hash == null ) return new byte[] { authCmd };
                    // The hash layout is 18 bytes: command, group, then sixteen hash bytes,
                    // matching init's copy of bytes 2 to 17. group is unboxed here, so it must be
                    // set before encoding a hash.
                    byte[] h = new byte[ 18 ];
                    h[ 0 ] = authCmd;
                    h[ 1 ] = group;
                    i = 2;
                    for( byte b : hash ) {
                        h[ i++ ] = b;
                    }
                    return h;
            }
            return new byte[0];
        }

        @Override
        public int length() {
            return getBytes().length;
        }

        @Override
        public void init(byte... bytes){
            if( bytes != null ) {
                Log.i( TAG, "init(): bytes length:" + bytes.length );
                // With a single byte only authCmd is set, and the other fields keep their earlier
                // values.
                if (bytes.length >= 1) {
                    authCmd = bytes[0];
                    if (bytes.length > 1) {
                        switch ( AuthenticationCommand.values()[authCmd] ) {
                            case LOGOUT:
                                group = bytes[1];
                                break;
                            case NONCE:
                                // Arrays.copyOfRange pads with zeros when the payload is shorter
                                // than the range, so a three-byte NONCE payload yields a nonce
                                // ending in two zero bytes.
                                nonce = Arrays.copyOfRange( bytes, 1, 5 );
                                break;
                            case HASH:
                                group = bytes[1];
                                hash = Arrays.copyOfRange( bytes, 2, 18 );
                                break;
                        }
                    }
                }
            }
            else {
                Log.i( TAG, "init with bytes==null" );
            }

        }
    }


    public LegacyAuthenticationFrame() {
    }

    public LegacyAuthenticationFrame( AuthenticationCommand authCommand ) {
        try {
            // The request carries only the sub-command ordinal under Control.GET; NONCE, for
            // example, is sent as the single byte 1.
            createWith( Control.GET, new byte[] { (byte) authCommand.ordinal() } );
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public LegacyAuthenticationFrame( AuthenticationCommand authCommand, byte group, byte[] response ) {
        super( Control.SET );
        // The data is built directly rather than through createWith, so the payload holds the
        // given response array by reference.
        data = new LegacyAuthentication( (byte) authCommand.ordinal(), group, response );
    }

    @Override
    public CommandId getCommandId() {
        return CommandId.LEGACY_AUTHENTICATION;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.GENERIC;
    }

    @Override
    protected Class<LegacyAuthentication> getDataClass() {
        return LegacyAuthentication.class;
    }

    public AuthenticationCommand getAuthCommand() {
        // Null until a payload of at least one byte has set authCmd.
        return data.authCmd == null  ?  null  :  AuthenticationCommand.values()[ data.authCmd ];
    }
}
