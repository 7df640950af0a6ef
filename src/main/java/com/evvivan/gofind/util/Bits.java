package com.evvivan.gofind.util;

/**
 * Reads bit fields and unsigned numbers out of frame bytes.
 */
public class Bits {

    /**
     * The bits of b from {@code from} up to {@code to} (exclusive), counted from the most significant
     * bit. For example, 0x81 gives 2 for bits 0-2 and 1 for bits 2-8.
     */
    public static int valueOf(byte b, int from, int to) {
        return ((b & 0xFF) >> (8 - to)) & ((1 << (to - from)) - 1);
    }

    /**
     * The bytes as one unsigned big-endian number: 0x01 0x2C gives 300, 0xFF gives 255.
     */
    public static int getInt(byte... bytes) {
        int value = 0;
        for (byte b : bytes)
            value = (value << 8) | (b & 0xFF);
        return value;
    }
}
