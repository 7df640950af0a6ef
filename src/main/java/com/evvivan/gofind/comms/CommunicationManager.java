/*
 * Links a byte-level Connection to a command-level Controller through a StreamHandler, with the
 * concrete parts supplied by subclass factories. Incoming bytes go from onReceived through
 * parseInput to controller.incomingRequest, which is expected to call processIncoming. That call
 * fans the command out to listeners registered under its id. Outgoing commands go from sendCommand
 * through controller.outgoingRequest to processOutgoing, then through parseOutput to
 * connection.send. Connection events are relayed to the connection listeners.
 */
package com.evvivan.gofind.comms;

import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class CommunicationManager<Transport, CommandImpl extends Command, ListenerId>
                        implements Connection.ConnectionListener<Transport>, Connection.InputHandler, Controller.IOHandler<ListenerId, CommandImpl> {

    private static final String TAG = CommunicationManager.class.getSimpleName();


    protected Connection<Transport> connection;
    protected Controller<ListenerId, CommandImpl> controller;
    protected StreamHandler<CommandImpl> streamHandler;
    /**
     * Hashtable rejects null keys, so registering or unregistering under a null id throws
     * NullPointerException. Emptied lists stay in the table.
     */
    protected Hashtable<ListenerId, ArrayList<InputCommandListener<ListenerId, CommandImpl>>> commandListeners = new Hashtable<ListenerId, ArrayList<InputCommandListener<ListenerId, CommandImpl>>>();

    /**
     * Created lazily on the first add, or replaced wholesale by setConnectionListeners. Every use
     * checks it for null.
     */
    protected List<Connection.ConnectionListener<Transport>> connectionListeners;


    public CommunicationManager() {

    }

    public void connect() {
        // Any old connection is torn down first. The new parts are wired before connect(), so
        // callbacks during connecting already reach this manager.
        disconnect();

        setConnection(createNewConnection());
        setController(createNewController());
        setStreamHandler(createNewStreamHandler());

        connection.connect();
    }

    public boolean isConnected() {
        return this.connection != null && this.connection.isConnected();
    }

    public void disconnect() {
        // Only the connection reference is cleared; the controller and stream handler stay until
        // the next connect().
        Log.i(TAG, "disconnecting");
        if(connection != null) {
            Log.i(TAG, "Calling Connection: disconnect()");
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * For Activity onPause tasks
     *
     */
    public void onActivityPause() {

        if(isConnected())
            connection.onActivityPause();
    }

    /**
     * For Activity onResume tasks
     */
    public void onActivityResume() {

        if(isConnected())
            connection.onActivityResume();
    }

    public void addConnectionListener(Connection.ConnectionListener<Transport> listener) {
        if(connectionListeners == null)
            connectionListeners = new ArrayList<Connection.ConnectionListener<Transport>>();

        // Duplicates are refused by equals, unlike command listeners.
        if(!connectionListeners.contains(listener))
            connectionListeners.add(listener);
    }

    public void removeConnectionListener(Connection.ConnectionListener<Transport> listener) {
        if(connectionListeners != null)
            connectionListeners.remove(listener);
    }

    public void setConnectionListeners(List<Connection.ConnectionListener<Transport>> listeners) {
        connectionListeners = listeners;
    }

    protected void setConnection(Connection<Transport> connection) {
        this.connection = connection;

        // A null connection is stored without wiring, which leaves the manager disconnected.
        if(connection != null) {
            connection.setConnectionListener(this);
            connection.setInputHandler(this);
        }
    }

    protected void setStreamHandler(StreamHandler<CommandImpl> streamHandler) {
        this.streamHandler = streamHandler;
    }

    protected Connection<Transport> getConnection() {
        return connection;
    }

    protected abstract Connection<Transport> createNewConnection();

    protected void setController(Controller<ListenerId, CommandImpl> controller) {
        this.controller = controller;
    }

    protected Controller<ListenerId, CommandImpl> getController() {
        return controller;
    }

    protected abstract Controller<ListenerId, CommandImpl> createNewController();

    protected abstract StreamHandler<CommandImpl> createNewStreamHandler();


    /**
     * There is no duplicate check, so a listener registered twice under one id is called twice per
     * command.
     */
    public void registerListener(InputCommandListener<ListenerId, CommandImpl> listener, ListenerId... ids) {

        for(ListenerId id : ids) {

            ArrayList<InputCommandListener<ListenerId, CommandImpl>> listeners = commandListeners.get(id);

            if(listeners == null) {
                listeners = new ArrayList<InputCommandListener<ListenerId, CommandImpl>>();
                commandListeners.put(id, listeners);
            }

            listeners.add(listener);
        }
    }

    public void unregisterListener(InputCommandListener<ListenerId, CommandImpl> listener, ListenerId... ids) {
        ArrayList<InputCommandListener<ListenerId, CommandImpl>> listeners;

        for(ListenerId id : ids) {

            listeners = commandListeners.get(id);

            if(listeners != null) {
                // Removes every copy, matching registerListener's tolerance of duplicates.
                while(listeners.contains(listener))
                    listeners.remove(listener);
            }
        }
    }

    public void sendCommand(CommandImpl cmd) {
        // The controller is assigned only by connect(), so this needs connect() to have run first.
        controller.outgoingRequest(cmd);
    }

    // Called via the controller's processOutgoing method
    @Override
    public void processOutgoing(CommandImpl cmd) {

        // Commands sent while disconnected are dropped without notice.
        if(connection != null && connection.isConnected())
            connection.send(streamHandler.parseOutput(cmd));
    }

    // Called by connection's received method
    @Override
    public void onReceived(byte[] rawBytes) {

        // Input that fails to parse is logged and discarded; nothing is sent back to the
        // connection.
        if(rawBytes != null && rawBytes.length > 0 && streamHandler != null) {
            try {
                controller.incomingRequest(streamHandler.parseInput(rawBytes));
            } catch (Command.InputParsingException e) {
                e.printStackTrace();
                Log.i(TAG, e.toString());
            }
        }
    }

    // Called via the controller's processIncoming method
    @Override
    public void processIncoming(ListenerId id , CommandImpl input) {
        if(id != null && input != null) {
            ArrayList<InputCommandListener<ListenerId, CommandImpl>> listeners = commandListeners.get(id);

            if (listeners != null) {
                // Iterating a copy lets a listener unregister itself during its callback.
                for (Object l : listeners.toArray())
                    ((InputCommandListener<ListenerId, CommandImpl>) l).onInputCommandReceived(id, input);
            }
        }
    }

    // Callback from Connection
    @Override
    public void onDeviceConnected(Transport d) {
        if(connectionListeners != null) {
            // Iterates a copy, so listeners may add or remove connection listeners from inside
            // the callback.
            for (Object listener : connectionListeners.toArray())
                ((Connection.ConnectionListener<Transport>) listener).onDeviceConnected(d);
        }
    }

    // Callback from Connection
    @Override
    public void onDeviceDisconnected(Transport d) {

        if(connectionListeners != null) {
            for (Object listener : connectionListeners.toArray())
                ((Connection.ConnectionListener<Transport>) listener).onDeviceDisconnected(d);
        }

        // Listeners are notified before the reference is cleared. It is cleared only when the
        // current connection is down, so a replaced connection reporting late leaves the new one in
        // place. After that, disconnect() no longer calls the old connection.
        if(connection != null && !connection.isConnected())
            connection = null;
    }

    /**
     * Errors are only relayed; unlike a disconnect, they leave the connection reference in place.
     */
    @Override
    public void onErrorReceived(Transport d, ConnectionError e) {
        if(connectionListeners != null) {
            for (Object listener : connectionListeners.toArray())
                ((Connection.ConnectionListener<Transport>) listener).onErrorReceived(d, e);

        }
    }

}
