/*
 * Wraps each input handler given to the connection in a buffering handler built by the subclass,
 * keeps it in buffer, and registers that wrapper instead.
 */
package com.evvivan.gofind.comms;

public abstract class StreamedConnection<Device> extends Connection<Device> {

	private static final String TAG = StreamedConnection.class.getSimpleName();

	protected BufferedInputHandler buffer;

	@Override
	protected void setInputHandler(InputHandler inputHandler) {

		buffer = onCreateBuffer(inputHandler);
		super.setInputHandler(buffer);
	}

	protected abstract BufferedInputHandler onCreateBuffer(InputHandler inputHandler);
}
