/*
 * Editing screen for one backlight preset's two brightness levels, LED ("treasure view") and
 * backlight. onCreate reads the mode and enabled flag from the intent, hides the form and shows
 * progress. onResume then asks the detector for that preset's stored values. While no save is
 * pending, a four-byte BACKLIGHT_PRESETS reply fills both seek bars and reveals the form. Save
 * sends the bar values and sets savePending, after which INF replies for this mode are compared
 * with the bars: a mismatch resends after 250 ms and a match returns RESULT_OK with the mode
 * ordinal.
 */
package com.evvivan.gofind.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityWithDetectorConnection;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.PanelCommandHandler;
import com.evvivan.gofind.comms.muppet.command.BacklightPresetsFrame;

public class CustomModeLed extends BaseActivityWithDetectorConnection implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Intent extra keys shared with the launching screen. EXTRA_MODE carries a Mode constant name
     * for Mode.valueOf. EXTRA_MODE_ENABLED defaults to true when absent. EXTRA_MODE_ORDINAL is
     * returned only on a confirmed save.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_MODE_ENABLED = "mode_enabled";
    public static final String EXTRA_MODE_ORDINAL = "mode_ordinal";

    /**
     * The ordinal of each constant is the preset index sent to the detector (Day 0, Night 1,
     * Custom1 2, Custom2 3, Custom3 4). LedBacklightControls uses the same indices, so the
     * constant order must not change. Each constant also carries its title string resource.
     */
    public enum Mode {
        Day(R.string.day_mode),
        Night(R.string.night_mode),
        Custom1(R.string.led_backlight_custom_1),
        Custom2(R.string.led_backlight_custom_2),
        Custom3(R.string.led_backlight_custom_3);

        public final int nameStringId;

        Mode(int name) {
            nameStringId = name;
        }
    }

    private static final String TAG = "evvivan_" + CustomModeLed.class.getSimpleName();

    private SeekBar treasureViewBrightness;
    private SeekBar backlightBrightness;
    private Button save;
    private Button cancel;

    /**
     * False while the stored preset is loading, true from the Save click until the detector
     * reports matching values; processIncomingCommand branches on it.
     */
    private boolean savePending = false;

    /**
     * Sent unchanged in every save frame; nothing on this screen changes it.
     */
    private boolean modeEnabled;

    private CustomModeLed.Mode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancel, Back, a disconnect or an early finish all report RESULT_CANCELED; only a
        // confirmed save in processIncomingCommand replaces this result.
        setResult(RESULT_CANCELED);

        savePending = false;
        String modeName = getIntent().getStringExtra(EXTRA_MODE);
        mode = CustomModeLed.Mode.valueOf(modeName);
        modeEnabled = getIntent().getBooleanExtra(EXTRA_MODE_ENABLED, true);
        if (mode == null) {
            finish();
            return;
        }

        setCustomTitle(mode.nameStringId);
        this.setContentView(R.layout.custom_mode_led_edit);
        treasureViewBrightness = (SeekBar) findViewById(R.id.treasureview_seek_bar);
        treasureViewBrightness.setOnSeekBarChangeListener(this);
        backlightBrightness = (SeekBar) findViewById(R.id.backlight_brightness_seek_bar);
        backlightBrightness.setOnSeekBarChangeListener(this);

        save = (Button) findViewById(R.id.save_button);
        cancel = (Button) findViewById(R.id.cancel_button);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Paired with the unregister in onDestroy, so BACKLIGHT_PRESETS replies reach
        // processIncomingCommand for the whole life of the screen.
        comms.registerListener(CustomModeLed.this, new CommandId[]{CommandId.BACKLIGHT_PRESETS});

        // The form stays hidden behind progress until a preset reply arrives and the loading
        // branch reverses both.
        handler.post(new Runnable() {
            @Override
            public void run() {
                CustomModeLed.this.findViewById(R.id.custom_mode_layout).setVisibility(View.INVISIBLE);
                showProgress();
            }
        });

    }

    @Override
    protected boolean doConnect() {
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.i(TAG, "onStopTrackingTouch");
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.cancel_button:
            finish();
            break;
        case R.id.save_button:
            // The frame carries the mode ordinal, the enabled flag from the intent, then backlight
            // and LED bar positions in that order. savePending is set before sending, so the reply
            // is treated as a confirmation check rather than a reload.
            Log.i(TAG, "mode..." + mode.name() + "  ... " + mode.ordinal());
            MuppetCommand<?> settings = PanelCommandHandler.generateBacklightPresetsFrame(mode.ordinal(), modeEnabled,
                    backlightBrightness.getProgress(), treasureViewBrightness.getProgress());
            savePending = true;
            verifyAndSendCommand(settings);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // retrieve previous settings.
        MuppetCommand<?> cmd = PanelCommandHandler.getBacklightPresetInfo(mode.ordinal());
        // Runs on every resume, so returning to this screen reloads the values; while a save is
        // pending, the reply goes to the confirmation branch instead.
        verifyAndSendCommand(cmd);
    }

    @Override
    public void onDeviceDisconnected(Object d) {
        super.onDeviceDisconnected(d);
        // The screen closes with whatever result is already set, RESULT_CANCELED unless a save was
        // confirmed.
        finish();
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onCreate.
        comms.unregisterListener(this, new CommandId[]{CommandId.BACKLIGHT_PRESETS});
        comms.removeConnectionListener(this);
        super.onDestroy();
    }

    @Override
    public void processIncomingCommand(CommandId id, MuppetCommand<?> command, byte[] data) {
        if (!savePending) {
            // Loading branch. Only four-byte replies are used, read as preset index, enabled flag,
            // backlight brightness and LED brightness; the index is logged but not compared with
            // this screen's mode.
            if (id == CommandId.BACKLIGHT_PRESETS && data.length == 4) {
                int mode = getNthIntVal(data, 0);
                int enabled = getNthIntVal(data, 1);
                int backlightBright = getNthIntVal(data, 2);
                int ledBright = getNthIntVal(data, 3);
                String msg = String
                        .format("preset:%d    active?:%d   led:%d   backlight:%d", mode, enabled, ledBright,
                                backlightBright);
                Log.i(TAG, msg);
                treasureViewBrightness.setProgress(ledBright);
                backlightBrightness.setProgress(backlightBright);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomModeLed.this.findViewById(R.id.custom_mode_layout).setVisibility(View.VISIBLE);
                        hideProgress();
                    }
                });

            }
        }

        // Confirmation branch. Only INF frames whose mode ordinal equals this screen's count, and
        // the command is cast to BacklightPresetsFrame for those fields.
        if (savePending) {
            if (id == CommandId.BACKLIGHT_PRESETS) {
                BacklightPresetsFrame presets = (BacklightPresetsFrame) command;
                if ((presets.getControl()==Control.INF) && (presets.getMode().ordinal() == mode.ordinal())) {
                    // Example: if the bars show backlight 7 and LED 3 and the reply says 7 and 2,
                    // the frame is rebuilt from the bars and resent 250 ms later. This repeats on
                    // each mismatching reply until both values match.
                    if (presets.getBacklightBrightness() != backlightBrightness.getProgress()
                            || (presets.getLedBrightness() != treasureViewBrightness.getProgress())) {
                        // detector has not applied the values yet

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // send the settings again
                                MuppetCommand<?> settings = PanelCommandHandler.generateBacklightPresetsFrame(mode.ordinal(), modeEnabled,
                                        backlightBrightness.getProgress(), treasureViewBrightness.getProgress());
                                verifyAndSendCommand(settings);
                            }
                        }, 250);
                    }
                    else {
                        // Clearing savePending stops further resends. The caller uses the returned
                        // ordinal to refresh just that preset.
                        savePending = false;
                        Intent data_return = new Intent();
                        data_return.putExtra(EXTRA_MODE_ORDINAL, presets.getMode().ordinal());
                        setResult(RESULT_OK, data_return);
                        finish();
                    }

                }
            }
        }
    }

}
