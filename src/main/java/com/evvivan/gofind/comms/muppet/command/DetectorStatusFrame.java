/*
 * Decodes the live detection status frame of the product control group, an eight-byte payload that
 * DetectorStatus stores only when the length is exactly eight. Each getter reads fixed offsets:
 * byte 0 is a tick counter, bytes 1 and 2 the audio tone, bytes 3 and 4 the audio volume, byte 5
 * the green LED bits, byte 6 the red LED bits and byte 7 a status code. Every getter first checks
 * for missing data and returns a fixed fallback instead of reading.
 */
package com.evvivan.gofind.comms.muppet.command;

import android.util.Log;

import com.evvivan.gofind.comms.muppet.CommandData;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.ControlGroup;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.util.Bits;

public class DetectorStatusFrame extends MuppetCommand<DetectorStatusFrame.DetectorStatus> {
    private static final String TAG = "evvivan_" + DetectorStatusFrame.class.getSimpleName();


    @Override
    public CommandId getCommandId() {
        return CommandId.LIVE_DETECTION;
    }

    @Override
    public ControlGroup getControlGroup() {
        return ControlGroup.PRODUCT;
    }

    @Override
    protected Class<DetectorStatus> getDataClass() {
        return DetectorStatus.class;
    }

    public static class DetectorStatus extends CommandData
    {
        private static final int TOTAL_BYTES = 8;
        private byte[] bytes = null;

        @Override
        public byte[] getBytes() {
            return bytes == null ? new byte[0] : bytes;
        }

        @Override
        public int length() {
            return bytes == null ? 0 : bytes.length;
        }

        @Override
        public void init(byte... bytes){
            // Null or any other length is logged and leaves the previously stored bytes in place,
            // so an earlier valid payload keeps being read.
            if ( bytes != null  &&  bytes.length == TOTAL_BYTES  ) {
                this.bytes = bytes;
            } else {
                Log.e( TAG, String.format( "Incorrect number of bytes for Detector Status, received %d, requires %d",
                                                   bytes == null ? 0 : bytes.length, TOTAL_BYTES) );
            }
        }
    }


    public int  getTick() {
        // The tick is read unsigned, so a byte of 0xFF gives 255; -1 marks that no payload is
        // stored.
        return ((data != null) && (data.bytes != null)) ? data.bytes[0] & 0xFF
                                                        : -1;
    }



    // Bits 4..0 of the byte, most significant first, one per LED
    private static boolean[] getLedResponse( byte ledByte ) {
        boolean[] led = new boolean[5];
        for( int i = 0; i < led.length; ++ i ) {
            // For example 0x13, binary 10011, gives true, false, false, true, true; bits 5 to 7
            // are ignored.
            led[i] = ( ( ( ledByte >> ( 4 - i ) ) & 0x01 ) == 1 );
        }
        return led;
    }


    public boolean[] getRedLedResponse()  { return data != null  &&  data.bytes != null ? getLedResponse(data.bytes[6]) : new boolean[5]; }

    /**
     * Without a payload the raw byte getters return 127, while the array getters return five false
     * entries.
     */
    public byte getRedLedByte() { return data != null  &&  data.bytes != null ? data.bytes[6] : (byte)127;  }

    public boolean[] getGreenLedResponse(){ return data != null  &&  data.bytes != null ? getLedResponse(data.bytes[5]) : new boolean[5]; }

    public byte getGreenLedByte() { return data != null  &&  data.bytes != null ? data.bytes[5] : (byte)127;  }


    public int  getAudioTone()     { return ( data  !=  null  &&  data.bytes != null
                                             ? Bits.getInt( (byte) 0x00, (byte) 0x00, data.bytes[1], data.bytes[2] )
                                             : 0 ); }


    public int  getAudioVolume()   {  return ( data  !=  null  &&  data.bytes != null
                                               ? Bits.getInt( (byte) 0x00, (byte) 0x00, data.bytes[3], data.bytes[4] )
                                               : 0 ); }

    public Status getStatus() {
        // The status code comes from the last byte through Status.getStatus; without a payload the
        // result is null.
        return data != null  &&  data.bytes != null ? Status.getStatus( data.bytes[7] ) : null;
    }

}
