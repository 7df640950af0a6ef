/*
 * Routes Muppet commands through the base Controller. Incoming traffic is split by control type,
 * and outgoing commands pass straight to processOutgoing.
 */
package com.evvivan.gofind.comms.muppet;

import android.util.Log;

import com.evvivan.gofind.comms.Controller;

public class MuppetController extends Controller<CommandId, MuppetCommand<?>>
{
   private static final String TAG = MuppetController.class.getSimpleName();

   public MuppetController(IOHandler<CommandId, MuppetCommand<?>> ioHandler)
   {
      super(ioHandler);
   }

   @Override
   public void incomingRequest(MuppetCommand<?> data)
   {
      // ERR commands stop here with a warning log and never reach processIncoming.
      if(data.getControlHeader().control == Control.ERR)
      {
         Log.w(TAG, "ERR Received:\n" + data.toString());
      }
      else
         processIncoming(data.getCommandId(), data);
   }
   
   @Override
   public void outgoingRequest(MuppetCommand<?> data)
   {
      processOutgoing(data);
   }
}
