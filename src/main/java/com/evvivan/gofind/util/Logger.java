package com.evvivan.gofind.util;

/**
 * Text forms of raw bytes for the logs.
 */
public class Logger {

    /**
     * The bytes as two-digit hex, space separated: {0x01, 0x2C} gives "01 2C". Null gives "".
     */
    public static String getHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        if (bytes != null)
            for (byte b : bytes)
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b));
        return hex.toString();
    }
}
