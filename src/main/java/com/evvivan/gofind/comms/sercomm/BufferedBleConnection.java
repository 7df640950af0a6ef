/*
 * Wraps every input handler set on this BLE connection with whatever
 * BufferedInputHandler.getConfiguredHandler builds around it, so the connection never hands bytes
 * to the given handler directly.
 */
package com.evvivan.gofind.comms.sercomm;

import android.content.Context;

import com.evvivan.gofind.comms.BufferedInputHandler;
import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.muppet.JDCommsManager;

public class BufferedBleConnection extends BleConnection {

    private static final String TAG = BufferedBleConnection.class.getSimpleName();

    public BufferedBleConnection(Context context, JDCommsManager commsManager) {
        super(context, commsManager);
    }

    @Override
    protected void setInputHandler(Connection.InputHandler inputHandler) {
        super.setInputHandler(BufferedInputHandler.getConfiguredHandler(inputHandler));
    }
}
