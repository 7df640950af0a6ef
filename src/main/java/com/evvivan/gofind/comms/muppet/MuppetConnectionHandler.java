package com.evvivan.gofind.comms.muppet;

import com.evvivan.gofind.comms.Connection;

/**
 * Contains common functionality to share across Muppet connections 
 * 
 */
public class MuppetConnectionHandler
{
   /**
    * Interface to extend {@link Connection.ConnectionListener} to advertise state progression of connection up to Connected state
    *
    * @param <State>
    */
   public interface MuppetConnectionListener<State extends ConnectionState> extends Connection.ConnectionListener<Object>
   {
      /** Called when connecting state progression has changed 
       */
      void onProgressStateChanged(State progressState);
   }
   
   /**
    * Interface to define states to advertise connection state to be monitored when connecting/reconnecting to detector
    * 
    */
   public interface ConnectionState
   {
      int getTimeoutDuration();
      int getMaxRetries();
      int getConnectionError();
      void resetRetryCount();
      boolean shouldRetry();
   }
   
   /**
    * Abstracts the concept of how long should we keep trying to connect as well as what's the next state
    * This handles memory for retry count and states
    *
    * @param <State>
    */
   public static abstract class TimeoutDecider<State extends ConnectionState>
    {
        private State currentState;

        public TimeoutDecider()
        {
            this(null);
        }
        public TimeoutDecider(State state)
        {
            // A null state falls back to the disconnected state. getDisconnectedState runs inside
            // this constructor, so it must not depend on subclass fields.
            if(state == null)
                currentState = getDisconnectedState();
            else
                currentState = state;
            currentState.resetRetryCount();
        }
        
        /**
         * Each state starts its own retry count, so retries are limited per state rather than
         * across the whole connection. newState must not be null.
         */
        public void onStateChanged(State newState)
        {
            currentState = newState;
            currentState.resetRetryCount();
        }
        
        public abstract State getDisconnectedState();
        public boolean shouldRetry()
        {
            // The current state alone decides whether to retry.
            return currentState.shouldRetry();
        }
    }
}
