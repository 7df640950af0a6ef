package com.evvivan.gofind.comms;

public abstract class Crc16 implements CrcValidator<byte[]> {

    private static final String TAG = Crc16.class.getSimpleName();

    /**
     * These fields are set from abstract getters while Crc16 is being constructed, before subclass
     * fields are initialised. The getters must return constants.
     */
    private final int polynomial = getPolynomial();
    private final int initialValue = getInitialValue();
    private final boolean reversed = getReversed();

    protected abstract int getPolynomial();
    protected abstract int getInitialValue();
    protected abstract boolean getReversed();

}
