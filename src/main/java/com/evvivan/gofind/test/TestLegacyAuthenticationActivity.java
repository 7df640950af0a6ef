/*
 * Performs legacy authentication on button press. onClick reads the key, registers for
 * LEGACY_AUTHENTICATION replies, asks for a nonce and starts a timeout of
 * TestMobileAuthenticationActivity.TIMEOUT_MS. processIncomingCommand answers the nonce with the
 * hash and finishes on the HASH reply. finish cancels the timeout and unregisters, whether
 * success, timeout or leaving the screen ends it.
 */
package com.evvivan.gofind.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityWithDetectorConnection;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.command.LegacyAuthenticationFrame;
import com.evvivan.gofind.comms.muppet.command.LegacyAuthenticationFrame.AuthenticationCommand;

/**
 * Debug screen for the legacy authentication over the test screen's connection: asks for a nonce,
 * answers with the MD5 of nonce + typed key, and finishes with RESULT_OK on the detector's HASH
 * INF, or RESULT_CANCELED when none comes in time (ERR replies never reach listeners).
 */
public class TestLegacyAuthenticationActivity extends BaseActivityWithDetectorConnection implements View.OnClickListener
{
    private static final String TAG = TestLegacyAuthenticationActivity.class.getSimpleName();

    private String key;
    private final Runnable timeout = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i(TAG, "No INF received");
            // Finishes without setting a result, so the caller gets RESULT_CANCELED.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_legacy_authentication);
        this.findViewById(R.id.authenticate_button).setOnClickListener(this);
    }

    /**
     * Uses the test screen's link: a connect here would drop it first.
     */
    @Override
    protected boolean doConnect()
    {
        return false;
    }

    public void onClick(View v)
    {
        // The button stays disabled, allowing one attempt for each opening of the screen.
        v.setEnabled(false);
        this.key = ((EditText)this.findViewById(R.id.key)).getText().toString();
        // The listener is registered before the request is sent, so a fast reply is not missed.
        this.comms.registerListener(this, CommandId.LEGACY_AUTHENTICATION);
        this.verifyAndSendCommand(new LegacyAuthenticationFrame(AuthenticationCommand.NONCE));
        this.handler.postDelayed(this.timeout, TestMobileAuthenticationActivity.TIMEOUT_MS);
    }

    @Override
    public void processIncomingCommand(CommandId id, MuppetCommand<?> command, byte[] data)
    {
        Log.i(TAG, "processIncomingCommand ..." + command);
        final LegacyAuthenticationFrame frame = (LegacyAuthenticationFrame)command;
        if (frame.getAuthCommand() == AuthenticationCommand.NONCE)
        {
            // The reply carries the MD5 of the nonce bytes followed by the key's UTF-8 bytes,
            // computed by the shared digest helper.
            this.verifyAndSendCommand(new LegacyAuthenticationFrame(AuthenticationCommand.HASH, LegacyAuthenticationFrame.LegacyAuthentication.GROUP,
                    TestMobileAuthenticationActivity.digest("MD5", frame.getData().nonce, this.key)));
        }
        else if (frame.getAuthCommand() == AuthenticationCommand.HASH)
        {
            // The reply arrives on the connection's thread, so setting the result and finishing
            // are posted to the main thread.
            this.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    @Override
    public void finish()
    {
        // Cancelling here keeps a timeout from calling finish a second time after success.
        this.handler.removeCallbacks(this.timeout);
        this.comms.unregisterListener(this, CommandId.LEGACY_AUTHENTICATION);
        this.comms.removeConnectionListener(this);
        super.finish();
    }
}
