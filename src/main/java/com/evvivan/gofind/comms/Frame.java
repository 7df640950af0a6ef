package com.evvivan.gofind.comms;

/**
 * Anything that can give its encoded bytes and its length.
 */
public interface Frame {

    byte[] getBytes();

    int length();
}
