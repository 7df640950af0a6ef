/*
 * Collects raw input in the inherited ring buffer and cuts it into frames for a destination
 * handler. onReceived appends the bytes, then postFrames asks the subclass's getFrame for each
 * complete frame and hands it on. It stops when the buffer is empty or getFrame returns null, so a
 * partial frame waits for the next input.
 */
package com.evvivan.gofind.comms;

import com.evvivan.gofind.comms.muppet.MuppetInputHandler;
import com.evvivan.gofind.comms.sercomm.SercommInputHandler;

public abstract class BufferedInputHandler extends BufferedByteStream implements Connection.InputHandler {

    private static final String TAG = BufferedInputHandler.class.getSimpleName();

    protected final Connection.InputHandler destination;

    public static BufferedInputHandler getConfiguredHandler(Connection.InputHandler destination) {
        // The frame format from Properties decides the subclass: MUPPET gets the Muppet parser and
        // every other value gets the Sercomm one.
        return Properties.getFrame() == Properties.FrameStructure.MUPPET ? new MuppetInputHandler(destination) : new SercommInputHandler(destination);
    }

    public BufferedInputHandler(Connection.InputHandler destination) {
        this(destination, true);
    }

    public BufferedInputHandler(Connection.InputHandler destination, boolean overwrite) {
        // The buffer takes the default size of 1024 bytes.
        super(overwrite);
        this.destination = destination;
    }

    /**
     * Passes every complete frame in the buffer to the destination, stopping when no further frame can be parsed.
     */
    public synchronized void postFrames() {

        byte[] frame;

        // A non-null frame must advance the read position; otherwise this loop keeps returning the
        // same frame.
        while(!empty) {

            frame = getFrame();

            if(frame != null)
                destination.onReceived(frame);
            else
                break;
        }
    }

    public abstract byte[] getFrame();

    @Override
    public synchronized void onReceived(byte[] rawInput) {
        write(rawInput);
        postFrames();
    }
}
