package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.InputCommandListener;

/**
 * Interface to define method for receiving input command
 * 
 */
public interface MuppetCommandListener extends InputCommandListener<CommandId, MuppetCommand<?>>
{
   
}
