package com.evvivan.gofind.comms;

/**
 * A callback for commands that arrive under an id it registered for.
 */
public interface InputCommandListener<ListenerId, K extends Command> {
    void onInputCommandReceived(ListenerId id, K command);
}
