/*
 * Base for activities that talk to the detector. On create it gets the comms manager, registers
 * itself as a connection listener, and, unless doConnect is overridden to return false, posts a
 * connect call. Outgoing commands are posted to the same handler. Incoming commands have their
 * three-byte header removed and are handed to processIncomingCommand, which subclasses override.
 */
package com.evvivan.gofind.base;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.ConnectionError;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.MuppetCommandListener;

import java.util.Arrays;

public class BaseActivityWithDetectorConnection extends BaseActivityWithPlayStoreConnection implements
		Connection.ConnectionListener<Object>, MuppetCommandListener {

	private String TAG = "evvivan_" + BaseActivityWithDetectorConnection.class.getSimpleName();
	/**
	 * Set in makeConnection during onCreate; it is null before that, so sendCommand and connect
	 * must not run earlier.
	 */
	protected JDCommsManager comms;
	protected Handler handler = new Handler();

	public void makeConnection(){
		comms = JDCommsManager.getManager();
		// The listener is added on every onCreate, so each created instance is registered with the
		// shared manager.
		comms.addConnectionListener(BaseActivityWithDetectorConnection.this);

		// Subclasses override doConnect to opt out of starting a connection while still getting
		// callbacks.
		if (doConnect()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					comms.connect();
				}
			});
		}
	}

	protected boolean doConnect() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeConnection();
	}

	public void verifyAndSendCommand(final MuppetCommand<?> command) {
		// A null command is logged and dropped rather than posted.
		if (command == null) {
			Log.i(TAG, "Test Command Not Implemented Yet");
		} else {
			Log.i(TAG, "sendCommand:" + command);
			handler.post(new Runnable() {
				@Override
				public void run() {
					comms.sendCommand(command);
				}
			});

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onDeviceConnected(Object d) {
		Log.i(TAG, "connected...");
	}

	@Override
	public void onDeviceDisconnected(Object d) {

	}

	@Override
	public void onErrorReceived(Object d, ConnectionError error) {
		Log.i(TAG, "error..." + error);
	}

	/**
	 * For example, 5 bytes yield data holding bytes 3 and 4, exactly 3 bytes yield null data, and
	 * null bytes also give null.
	 */
	@Override
	public void onInputCommandReceived(CommandId id, MuppetCommand<?> command) {
		byte[] data = null;
		byte[] bytes = command.getBytes();
		if (bytes != null) {
			if (bytes.length == 3) {
				data = null;
			} else {
				// payload follows the 3-byte command header
				data = Arrays.copyOfRange(bytes, 3, bytes.length);
			}
		}
		processIncomingCommand(id, command, data);
	}

	/**
	 * Default only logs; subclasses override it to act on commands. The data argument can be null.
	 */
	public void processIncomingCommand(CommandId id, MuppetCommand<?> command, byte[] data) {
		Log.i(TAG, "processIncomingCommand ..." + command);
	}

	/**
	 * Returns 0 when data is null or has no index n. Otherwise the byte is sign-extended, so 0xFF
	 * gives -1, not 255.
	 */
	public int getNthIntVal(byte[] data, int n) {
		int val = 0;

		if (data != null && data.length > 0 && data.length >= (n + 1)) {
			val = data[n];
		}
		return val;
	}
}
