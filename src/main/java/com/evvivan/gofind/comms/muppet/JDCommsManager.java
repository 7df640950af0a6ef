/*
 * Supplies what the communication manager needs for the detector: one shared instance, a
 * connection chosen from the configured link type, a MuppetController, and a stream handler chosen
 * from the configured frame structure. Both choices read Properties each time their factory method
 * runs, so settings must be in place before these methods are called.
 */
package com.evvivan.gofind.comms.muppet;

import android.util.Log;

import com.evvivan.gofind.EvvivanApplication;
import com.evvivan.gofind.comms.CommunicationManager;
import com.evvivan.gofind.comms.Connection;
import com.evvivan.gofind.comms.Controller;
import com.evvivan.gofind.comms.Properties;
import com.evvivan.gofind.comms.StreamHandler;
import com.evvivan.gofind.comms.TcpConnection;
import com.evvivan.gofind.comms.sercomm.BufferedBleConnection;

public class JDCommsManager extends CommunicationManager<Object,
		MuppetCommand<?>,
		CommandId
		> {

	private static final String TAG = JDCommsManager.class.getSimpleName();
	private static JDCommsManager sInstance;

	/**
	 * Created lazily on the first call and kept afterwards; later calls return the same object.
	 */
	public static JDCommsManager getManager() {
		if (sInstance == null) {
			sInstance = new JDCommsManager();
		}

		return sInstance;
	}

	private Connection<?> connection;

	@Override
	protected Connection createNewConnection() {
		// USB is not supported and yields no connection
		Connection connection = null;
		switch (Properties.getConnection()){
			case BLUETOOTH:
				// The Bluetooth link gets the application context and this manager.
				this.connection = new BufferedBleConnection(EvvivanApplication.getContext(), this);
				connection = this.connection;
				break;
			case USB:
				break;
			case TCP:
				// Host and port are taken from Properties and passed to setTcpServer, because the
				// no-argument TcpConnection constructor sets neither.
				this.connection = new BufferedTcpConnection();
				Log.i(TAG, String.format("Properties.getConnection() is null = %b", Properties.getConnection() == null));
				Log.i(TAG, String.format("Properties.getHost() is null = %b", Properties.getHost() == null));
				Log.i(TAG, String.format("Properties.getPort() = %d", Properties.getPort()));
				Log.i(TAG, String.format("connection is null = %b",  this.connection == null));

				if(Properties.getConnection() == Properties.Connection.TCP){
					String host = Properties.getHost();
					int port = Properties.getPort();

					((TcpConnection) this.connection).setTcpServer(host, port);
				}

				connection = this.connection;
				break;
		}
		return connection;
	}

	@Override
	protected Controller<CommandId, MuppetCommand<?>> createNewController() {
		return new MuppetController(this);
	}

	@Override
	public MuppetController getController() {
		// The cast holds as long as the controller field was filled from createNewController.
		return (MuppetController) controller;
	}

	public MuppetConnectionHandler.MuppetConnectionListener getMuppetConnectionListener(){
		// Only the first registered listener is examined. It is returned when it is a
		// MuppetConnectionListener, and null is returned otherwise.
		if((connectionListeners!=null) && !connectionListeners.isEmpty() && MuppetConnectionHandler.MuppetConnectionListener.class.isInstance(connectionListeners.get(0))){
			Log.i(TAG, "getMuppetConnectionListener is NOT null");
			return (MuppetConnectionHandler.MuppetConnectionListener) connectionListeners.get(0);
		} else {
			Log.i(TAG, "getMuppetConnectionListener is NULL");
			return  null;
		}
	}

	@Override
	protected StreamHandler<MuppetCommand<?>> createNewStreamHandler() {
		Properties.FrameStructure frameStructure = Properties.getFrame();

		if(frameStructure != null) {
			switch (frameStructure) {
				case SERCOMM: {
					Log.i(TAG, "Creating SercommStreamHandler()");
					return (StreamHandler) new SercommStreamHandler();
				}
				case MUPPET: {

					Log.i(TAG, "Creating MuppetStreamHandler()");
					return (StreamHandler) new MuppetStreamHandler();
				}
			}
		}

		// A null frame structure falls back to the Sercomm handler.
		Log.i(TAG, "Creating SercommStreamHandler()");
		return (StreamHandler) new SercommStreamHandler();
    }

	@Override
	public void sendCommand(MuppetCommand<?> command) {
		super.sendCommand(command);
	}
}
