/*
 * Computes and checks an 8-bit CRC bit by bit, most significant bit first, masking each step to 8
 * bits.
 */
package com.evvivan.gofind.comms;

/**
 * CRC-8 of MUPPET payloads: polynomial 0x07, initial value 0x00, not reflected.
 */
public class Crc8 implements CrcValidator<Byte> {

    private static final String TAG = Crc8.class.getSimpleName();
    private static final int POLYNOMIAL = 0x07;

    @Override
    public boolean isValid(byte[] data, Byte crc) {
        return createCrc(data).equals(crc);
    }

    @Override
    public Byte createCrc(byte[] data) {
        int crc = 0x00;
        for (byte b : data) {
            // Masking with 0xFF stops sign extension, so a byte of -1 is XORed in as 255.
            crc ^= b & 0xFF;
            for (int bit = 0; bit < 8; bit++)
                crc = ((crc & 0x80) != 0 ? (crc << 1) ^ POLYNOMIAL : crc << 1) & 0xFF;
        }
        return (byte) crc;
    }
}
