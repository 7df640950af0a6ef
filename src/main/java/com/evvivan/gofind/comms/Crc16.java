/*
 * A bitwise CRC-16 whose polynomial, start value and bit reflection come from the subclass.
 */
package com.evvivan.gofind.comms;

public abstract class Crc16 implements CrcValidator<Integer> {

    private static final String TAG = Crc16.class.getSimpleName();

    /**
     * These initializers call the abstract getters while the base class is being constructed,
     * before the subclass's fields are set. The getters must therefore return constants rather
     * than subclass instance fields.
     */
    private final int polynomial = getPolynomial();
    private final int initialValue = getInitialValue();
    private final boolean reversed = getReversed();

    protected abstract int getPolynomial();
    protected abstract int getInitialValue();
    protected abstract boolean getReversed();

    @Override
    public boolean isValid(byte[] data, Integer crc) {
        // A null crc never matches.
        return createCrc(data).equals(crc);
    }

    /**
     * CRC-16 of data, MSB first; when reversed, each byte goes in and the result comes out bit-reflected.
     */
    @Override
    public Integer createCrc(byte[] data) {
        int crc = initialValue;
        for (byte b : data) {
            // When reversed, each byte's 8 bits are mirrored: 0x01 becomes 0x80. The byte is then
            // XORed into the register's high byte.
            crc ^= (reversed ? Integer.reverse(b & 0xFF) >>> 24 : b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ polynomial : crc << 1) & 0xFFFF;
        }
        // Mirrors all 16 bits of the result, for example 0x0001 becomes 0x8000.
        return reversed ? Integer.reverse(crc) >>> 16 : crc;
    }

}
