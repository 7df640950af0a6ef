/*
 * A TCP connection whose incoming bytes first pass through the BufferedInputHandler that
 * getConfiguredHandler builds around the caller's handler.
 */
package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.BufferedInputHandler;
import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.TcpConnection;

public class BufferedTcpConnection extends TcpConnection {

	private static final String TAG = BufferedTcpConnection.class.getSimpleName();

	@Override
	protected void setInputHandler(Connection.InputHandler inputHandler) {
		BufferedInputHandler handler = BufferedInputHandler.getConfiguredHandler(inputHandler);
		super.setInputHandler(handler);
	}
}
