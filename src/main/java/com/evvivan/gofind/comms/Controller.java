/*
 * Routes commands between the communication layer and an IOHandler. Subclasses decide when
 * incoming and outgoing requests reach processIncoming and processOutgoing.
 */
package com.evvivan.gofind.comms;

public abstract class Controller<ListenerId, V extends Command> {

    public interface IOHandler<I, V extends Command> {
        void processIncoming(I id, V input);
        void processOutgoing(V cmd);
    }

    private static final String TAG = Controller.class.getSimpleName();

    private final IOHandler<ListenerId, V> ioHandler;


    public Controller(IOHandler<ListenerId, V> ioHandler) {
        // Fails at construction, so the two forwarding methods never meet a null handler.
        if(ioHandler == null)
            throw new NullPointerException("IOHandler must not be null");

        this.ioHandler = ioHandler;
    }

    protected void processIncoming(ListenerId id, V input) { ioHandler.processIncoming(id, input); }
    protected void processOutgoing(V cmd) { ioHandler.processOutgoing(cmd); }

    public abstract void incomingRequest(V input);
    public abstract void outgoingRequest(V cmd);
}
