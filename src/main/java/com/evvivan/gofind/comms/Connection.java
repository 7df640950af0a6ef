/*
 * Base for a transport to one kind of endpoint. Subclasses implement connect, send and the
 * lifecycle hooks, report events to the listener, and pass incoming bytes to received().
 * received() forwards them to the input handler, which CommunicationManager sets to itself.
 */
package com.evvivan.gofind.comms;

import android.util.Log;

public abstract class Connection<Endpoint> {

    private static final String TAG = Connection.class.getSimpleName();

    public interface InputHandler {
        void onReceived(byte[] rawBytes);
    }

    // for liaising between Transport Layer and Command Layer
    public interface ConnectionListener<D> {
        void onDeviceConnected(D device);
        void onDeviceDisconnected(D device);
        void onErrorReceived(D device, ConnectionError e);
    }


    private InputHandler inputHandler;
    private ConnectionListener<Endpoint> listener;

    public abstract void connect();
    public abstract boolean isConnected();
    public abstract void disconnect();
    public abstract void onActivityResume();
    public abstract void onActivityPause();
    public abstract void send(byte[] rawBytes);


    /**
     * Package-private, so only code in this package can attach a listener.
     */
    void setConnectionListener(ConnectionListener<Endpoint> listener) {
        this.listener = listener;
    }

    protected ConnectionListener<Endpoint> getConnectionListener() {
        return this.listener;
    }

    protected void setInputHandler(InputHandler inputHandler) {
        // A null handler is rejected and the previous one is kept.
        if(inputHandler == null) {
            Log.e(TAG, "Connection.setInputHandler(InputHandler): InputHandler must not be null!");
            return;
        }

        this.inputHandler = inputHandler;
    }

    public InputHandler getInputHandler() {
        return this.inputHandler;
    }

    public void received(byte[] rawBytes) {

        // Bytes that arrive before a handler is set are dropped.
        if(inputHandler != null)
            inputHandler.onReceived(rawBytes);
    }
}
