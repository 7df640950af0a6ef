/*
 * A thread skeleton for a connection. Subclasses set up in init(), repeat loop() until it returns
 * false, and release resources in finish(). The on* helpers relay events to an optional listener.
 */
package com.evvivan.gofind.comms;

import android.util.Log;

public abstract class ConnectionThread<Endpoint> extends Thread {

    private static final String TAG = ConnectionThread.class.getSimpleName();

    protected Connection.ConnectionListener<Endpoint> listener;


    public ConnectionThread(Connection.ConnectionListener<Endpoint> listener) {
        this.listener = listener;
    }

    protected void onConnected(Endpoint endpoint) {
        if(listener != null)
            listener.onDeviceConnected(endpoint);
    }

    protected void onDisconnected(Endpoint endpoint) {
        if(listener != null)
            listener.onDeviceDisconnected(endpoint);
    }

    protected void onError(Endpoint endpoint, ConnectionError error) {
        if(listener != null)
            listener.onErrorReceived(endpoint, error);
    }

    @Override
    public final void run() {

        if(init()) {
            while(loop());
        }

        finish();

        Log.d(TAG, "ConnectionThread ended gracefully");
    }

    public abstract boolean init();

    public abstract boolean loop();

    public abstract void finish();

    public abstract void write(byte[] writeBytes);
}
