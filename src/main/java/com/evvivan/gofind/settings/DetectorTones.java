/*
 * Lets the user pick one of the detector's tone pitches and save it. onResume closes the screen
 * without a connection; otherwise it registers for TONE_PITCH and requests the current tone, and a
 * reply with no save pending selects that tone by ordinal. Save sends a frame built from the
 * selected tone's ordinal, sets savePending and listens to every CommandId; the next TONE_PITCH
 * reply closes the screen. finish unregisters every CommandId and the connection listener,
 * whichever path ends the screen.
 */
package com.evvivan.gofind.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityWithDetectorConnection;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.PanelCommandHandler;

public class DetectorTones extends BaseActivityWithDetectorConnection implements
        View.OnClickListener {

    private final static String TAG = "evvivan_" + DetectorTones.class.getSimpleName();

    /**
     * Its ordinal is the value Save sends, so the Tone constant order is the detector's tone
     * numbering.
     */
    private Tone selectedTone;

    /**
     * Switches processIncomingCommand from loading the current tone to waiting for the save
     * confirmation.
     */
    private boolean savePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        savePending = false;

        this.setContentView(R.layout.detector_tones);
        setCustomTitle(R.string.detector_tones_title);
        findViewById(R.id.high_pitch).setOnClickListener(this);
        findViewById(R.id.medium_pitch).setOnClickListener(this);
        findViewById(R.id.low_pitch).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

        // Shown until the detector's TONE_PITCH reply selects the stored tone.
        setSelected(Tone.LOW);
    }

    @Override
    protected boolean doConnect() {
        return false;
    }

    public void onDeviceDisconnected(Object d) {
        super.onDeviceDisconnected(d);
        finish();
    }

    /**
     * Unregistering all CommandIds covers both the TONE_PITCH registration from onResume and the
     * wider one made on Save. It runs for cancel, disconnect, missing connection and confirmed
     * save alike.
     */
    @Override
    public void finish() {
        comms.unregisterListener(this, CommandId.values());
        comms.removeConnectionListener(this);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.cancel_button:
            Log.i(TAG, "CANCEL");
            finish();
            break;
        case R.id.save_button:
            Log.i(TAG, "SAVE");
            MuppetCommand<?> settings = PanelCommandHandler.generateDetectionToneFrame(selectedTone.ordinal());
            savePending = true;
            // Listening to every command while a save is pending. The listeners are removed again
            // once TONE_PITCH confirms, or when the screen finishes first.
            comms.registerListener(this, CommandId.values());
            verifyAndSendCommand(settings);
            break;
        case R.id.high_pitch:
        case R.id.medium_pitch:
        case R.id.low_pitch:
            // Tone.getTone maps the clicked view id to a constant; a null result leaves the
            // selection unchanged.
            Tone t = Tone.getTone(id);
            if (t != null) {
                setSelected(t);
            }
            break;
        default:
            break;
        }
    }

    /**
     * The field is set at once; the view changes go through runOnUiThread because this is reached
     * from clicks and from processIncomingCommand. The chosen view is marked selected and every
     * other Tone view found in the layout is cleared.
     */
    private void setSelected(final Tone tone) {
        selectedTone = tone;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                findViewById(tone.id).setSelected(true);
                for (Tone t : Tone.values()) {
                    if (t != selectedTone) {
                        View toneSelection = findViewById(t.id);
                        if (toneSelection != null) {
                            toneSelection.setSelected(false);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a connection no request is sent and the screen closes after the toast.
        if (!comms.isConnected()) {
            Toast.makeText(this, getString(R.string.need_connection), Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            comms.registerListener(this, new CommandId[]{CommandId.TONE_PITCH});
            MuppetCommand<?> cmd = PanelCommandHandler.getDetectionTonePresetInfo();
            verifyAndSendCommand(cmd);
        }

    }

    public void processIncomingCommand(CommandId id, MuppetCommand<?> command, byte[] data) {
        Log.i(TAG, "processIncomingCommand ..." + command);

        // While loading, the first value is used as an index into Tone.values(); for example, 2
        // selects the third Tone constant.
        if (savePending == false) {
            if (id == CommandId.TONE_PITCH && data.length > 0) {

                int mode = getNthIntVal(data, 0);
                selectedTone = Tone.values()[mode];
                setSelected(selectedTone);
            }
        }

        // Any TONE_PITCH reply counts as the confirmation; its content is not compared with the
        // saved tone.
        if (savePending == true && id == CommandId.TONE_PITCH) {
            Log.i(TAG, "got INF..." + command);
            savePending = false;
            comms.unregisterListener(this, CommandId.values());
            finish();
        }

    }



}
