package com.evvivan.gofind.comms;

/**
 * Computes a checksum of a byte array and checks data against one.
 */
public interface CrcValidator<CRC> {

    boolean isValid(byte[] data, CRC crc);

    CRC createCrc(byte[] data);

}
