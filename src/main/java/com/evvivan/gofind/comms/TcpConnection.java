/*
 * Runs a TCP client link to a detector on a worker thread. connect() replaces any running thread
 * with a new one, which opens the socket, reports it to the connection listener, then reads in a
 * loop and hands each chunk of bytes to received(). send() forwards bytes to the thread's buffered
 * output, and disconnect() makes the thread close its streams and socket. The connected flag is
 * set as soon as the thread starts, before the socket exists. It is cleared either by disconnect()
 * or when the thread shuts down.
 */
package com.evvivan.gofind.comms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class TcpConnection extends Connection<Socket> {

	private static final String TAG = TcpConnection.class.getSimpleName();

	private static final int DEFAULT_READ_SIZE = 256;
	/**
	 * Number of consecutive non-I/O failures tolerated in loop(); the 17th in a row ends it.
	 */
	private static final int MAX_ALLOWED_CONSECUTIVE_ERRORS = 16;

	private int readSize = DEFAULT_READ_SIZE;

	private String host;
	private int port;
	private boolean connected;
	private TcpThread tcpThread;

	@SuppressWarnings("unused")
	public TcpConnection () {
		connected = false;
	}

	@SuppressWarnings("unused")
	public TcpConnection (int readSize) {
		this.readSize = readSize;
		this.connected = false;

		// Host and port are copied from the shared Properties table at construction time, so later
		// setProperty calls do not change this instance; only setTcpServer does.
		this.host = Properties.getHost();
		this.port = Properties.getPort();
	}

	public TcpConnection (String host, int port) throws IllegalArgumentException {

		if (host == null || host.trim().length() == 0) {
			throw new IllegalArgumentException("Host address not defined or empty, use default constructor instead");
		}

		if (port < 0) {
			throw new IllegalArgumentException("Host port not defined, value must be equal or greater than 0. Try using default constructor instead");
		}

		this.host = host;
		this.port = port;
	}


	public void setTcpServer(String host, int port) {
		this.host = host;
		this.port = port;
	}



	@Override
	public void connect() {
		// Any previous thread is finished before a new one starts, so only one worker holds the
		// streams.
		if (tcpThread != null) {
			disconnect();
		}
		tcpThread = new TcpThread();
		tcpThread.start();
		this.connected = true;
	}

	@Override
	public void disconnect() {
		if (tcpThread != null) {
			tcpThread.finish();
			tcpThread = null;
		}
		this.connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Bytes sent before connect() or after disconnect() are dropped.
	 */
	@Override
	public void send(byte[] rawBytes) {
		if (tcpThread != null) {
			tcpThread.write(rawBytes);
		}
	}

	/**
	 * The socket stays open while the app is in the background, so there is nothing to pause.
	 */
	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityResume() {
	}

	private class TcpThread extends ConnectionThread<Socket> {

		private Socket socket;
		private BufferedOutputStream output;
		private BufferedInputStream input;
		private byte[] buffer;
		private int errorCount = 0;

		public TcpThread() {
			super(TcpConnection.this.getConnectionListener());
		}

		@Override
		public void write(byte[] message) {
			if (output != null) {
				try {
					output.write(message);
					output.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public boolean init() {

			String error = null;

			try {
				socket = new Socket(host, port);
				output = new BufferedOutputStream(socket.getOutputStream());
				input = new BufferedInputStream(socket.getInputStream());

				if (listener != null) {
					listener.onDeviceConnected(socket);
				}

				// The read buffer is sized by readSize. Each loop pass copies out only the bytes
				// actually read, so 10 bytes arriving give a 10-byte array.
				buffer = new byte[readSize];
				return true;
			} catch (UnknownHostException e) {
				error = e.toString();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Reached only on failure. An unknown host reports NOT_FOUND with the exception text,
			// and any other I/O error reports a default ConnectionError. socket is still null here
			// if the Socket constructor threw.
			if (listener != null) {

				listener.onErrorReceived(
						socket,
						error == null ? new ConnectionError() : new ConnectionError(ConnectionError.Error.NOT_FOUND, error)
				);
			}

			return false;
		}

		@Override
		public boolean loop() {

			try {

				if (socket != null && !socket.isClosed()) {

					// Blocks until data arrives. End of stream returns -1: the detector closed the
					// link, so the loop ends and finish() reports the disconnect.
					int read = input.read(buffer);
					if (read < 0) {
						return false;
					}

					if (read > 0) {
						byte[] data = Arrays.copyOf(buffer, read);
						received(data);
					}
				}

				// A successful pass, including one that reads zero bytes, resets the
				// consecutive-error count.
				errorCount = 0;
				return true;

			} catch (IOException e) {
				// An I/O failure ends the loop at once by falling through to return false, while
				// other exceptions are counted below.
				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
				errorCount++;

				if (errorCount > MAX_ALLOWED_CONSECUTIVE_ERRORS) {
					return false;
				} else {
					return true;
				}
			}

			return false;
		}

		@Override
		public synchronized void finish() {
			try {

				if (input != null) {
					input.close();
					input = null;
				}

				if (output != null) {
					output.close();
					output = null;
				}

				if (socket != null) {

					// The link is down before the listener hears of it. The listener gets the socket
					// object before it is closed and cleared.
					connected = false;
					if (listener != null) {
						listener.onDeviceDisconnected(socket);
					}

					socket.close();
					socket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
