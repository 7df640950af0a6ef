package com.evvivan.gofind.test;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityWithDetectorConnection;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.command.MobileAuthTokenFrame;
import com.evvivan.gofind.comms.muppet.command.RequestNonceFrame;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Debug screen for the mobile authentication over the test screen's connection: asks for a nonce,
 * answers with the SHA-256 of nonce + typed token and of nonce + typed publisher id, and finishes
 * with RESULT_OK on the detector's INF, or RESULT_CANCELED when none comes in time (ERR replies
 * never reach listeners).
 */
public class TestMobileAuthenticationActivity extends BaseActivityWithDetectorConnection implements View.OnClickListener
{
    private static final String TAG = TestMobileAuthenticationActivity.class.getSimpleName();
    static final int TIMEOUT_MS = 3000;
    private static final CommandId[] REPLIES = { CommandId.REQUEST_NONCE, CommandId.MOBILE_AUTH_TOKEN };

    private String token;
    private String publisherId;
    private final Runnable timeout = new Runnable()
    {
        @Override
        public void run()
        {
            Log.i(TAG, "No INF received");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_mobile_authentication);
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
        v.setEnabled(false);
        this.token = ((EditText)this.findViewById(R.id.token)).getText().toString();
        this.publisherId = ((EditText)this.findViewById(R.id.publisher_id)).getText().toString();
        this.comms.registerListener(this, REPLIES);
        this.verifyAndSendCommand(new RequestNonceFrame(Control.GET));
        this.handler.postDelayed(this.timeout, TIMEOUT_MS);
    }

    @Override
    public void processIncomingCommand(CommandId id, MuppetCommand<?> command, byte[] data)
    {
        Log.i(TAG, "processIncomingCommand ..." + command);
        if (id == CommandId.REQUEST_NONCE)
        {
            final RequestNonceFrame nonce = (RequestNonceFrame)command;
            this.verifyAndSendCommand(new MobileAuthTokenFrame(digest("SHA-256", nonce.getNonce(), this.token),
                    digest("SHA-256", nonce.getNonce(), this.publisherId), nonce.getSessionId()));
        }
        else
        {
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
        this.handler.removeCallbacks(this.timeout);
        this.comms.unregisterListener(this, REPLIES);
        this.comms.removeConnectionListener(this);
        super.finish();
    }

    /**
     * The given digest of the nonce followed by the text's UTF-8 bytes.
     */
    static byte[] digest(String algorithm, byte[] nonce, String text)
    {
        try
        {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(nonce);
            return digest.digest(text.getBytes(StandardCharsets.UTF_8));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
