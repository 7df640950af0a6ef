/*
 * Supplies, per BLE connection state, a timeout in milliseconds, a retry limit and the string
 * resource for a failure message, and names DISCONNECTED as the disconnected state. Each BleState
 * constant keeps its own retry counter. resetRetryCount zeroes it, and each shouldRetry call
 * raises it before comparing it with getMaxRetries, so the count only restarts after a reset.
 */
package com.evvivan.gofind.comms.sercomm;

import com.evvivan.gofind.R;
import com.evvivan.gofind.comms.muppet.MuppetConnectionHandler;

/**
 * Manage the timeouts, retry counts and connection errors for each BLE connection state.
 */
public class BleTimeoutDecider extends MuppetConnectionHandler.TimeoutDecider<BleTimeoutDecider.BleState> {

    private static final String TAG = BleTimeoutDecider.class.getSimpleName();
    public static final int AUTHENTICATION_RETRIES = 6;
    public static final int DEFAULT_RETRIES = 3;
    public static final int BONDING_RETRIES = 1;

    @Override
    public BleState getDisconnectedState() {
        return BleState.DISCONNECTED;
    }

    public enum BleState implements MuppetConnectionHandler.ConnectionState {
        SEARCHING, CONNECTING, BONDING, ENABLING_NOTIFY, AUTHENTICATING, CONNECTED, PAUSED, DISCONNECTED;

        /**
         * Enum constants are single instances, so this count is shared by every user of that state
         * rather than kept per connection.
         */
        private int numRetries;

        @Override
        public int getMaxRetries() {
            int maxRetries = 0;
            // SEARCHING, PAUSED and DISCONNECTED reach default and get 0, so their first
            // shouldRetry call already returns false.
            switch (this) {
                case AUTHENTICATING:
                    maxRetries = BleTimeoutDecider.AUTHENTICATION_RETRIES;
                    break;

                case BONDING:
                    maxRetries = BleTimeoutDecider.BONDING_RETRIES;
                    break;

                case CONNECTING:
                case CONNECTED:
                case ENABLING_NOTIFY:
                    maxRetries = BleTimeoutDecider.DEFAULT_RETRIES;
                    break;

                default:
                    maxRetries = 0;
                    break;
            }
            return maxRetries;
        }

        @Override
        public int getTimeoutDuration() {
            int duration = 0;
            // CONNECTED, PAUSED and DISCONNECTED match no case and keep the initial 0.
            switch (this) {
                case SEARCHING:
                    duration = 0; // Searching is not timed out
                    break;

                case CONNECTING:
                    duration = 5000;
                    break;

                case BONDING:
                    duration = 15000;
                    break;

                case AUTHENTICATING:
                    duration = 4000;
                    break;

                case ENABLING_NOTIFY:
                    duration = 5000;
                    break;
            }
            return duration;
        }

        @Override
        public int getConnectionError() {
            // Starts at the bonding message so that BONDING and ENABLING_NOTIFY, which break
            // without assigning, return it; CONNECTED, PAUSED and DISCONNECTED return 0 through
            // default.
            int errorId = R.string.connection_error_bonding;
            switch (this) {
                case BONDING:
                case ENABLING_NOTIFY:
                    break;

                case CONNECTING:
                    errorId = R.string.connection_error_connecting;
                    break;

                case SEARCHING:
                    errorId = R.string.connection_error_searching;
                    break;

                case AUTHENTICATING:
                    errorId = R.string.connection_error_authenticating;
                    break;

                default:
                    errorId = 0;
                    break;
            }
            return errorId;
        }

        @Override
        public void resetRetryCount() {
            numRetries = 0;
        }

        @Override
        public boolean shouldRetry() {
            // Counts this attempt before comparing: with AUTHENTICATING's limit of 6, calls one to
            // six return true and the seventh returns false, while BONDING allows just one.
            return (++numRetries) <= getMaxRetries();
        }
    }
}
