package com.evvivan.gofind.comms.sercomm;

import com.evvivan.gofind.comms.Crc16;

/**
 * CRC-16/CCITT-FALSE of SERCOMM frames: polynomial 0x1021, initial value 0xFFFF, not reflected.
 */
public class SercommCrc16 extends Crc16 {

    private static final String TAG = SercommCrc16.class.getSimpleName();

    @Override
    protected int getPolynomial() {
        return 0x1021;
    }

    @Override
    protected int getInitialValue() {
        return 0xFFFF;
    }

    @Override
    protected boolean getReversed() {
        return false;
    }
}
