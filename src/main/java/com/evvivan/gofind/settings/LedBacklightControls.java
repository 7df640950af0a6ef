/*
 * Lists the five backlight modes, shows only those the detector reports as valid, and lets the
 * user switch the three custom modes on or off or open CustomModeLed to edit a mode's brightness.
 * onResume requests the mode state and all five presets, caching each preset's brightness by
 * index. A BACKLIGHT_MODE reply sets row visibility and switch states and attaches the switch
 * listeners the first time. Toggling a switch resends that custom preset with its cached
 * brightness and the new enabled flag, selecting day mode first if the mode being disabled is the
 * current one.
 */
package com.evvivan.gofind.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityWithDetectorConnection;
import com.evvivan.gofind.comms.muppet.CommandId;
import com.evvivan.gofind.comms.muppet.Control;
import com.evvivan.gofind.comms.muppet.MuppetCommand;
import com.evvivan.gofind.comms.muppet.PanelCommandHandler;
import com.evvivan.gofind.comms.muppet.command.BacklightModeFrame;
import com.evvivan.gofind.comms.muppet.command.Status;

import java.math.BigInteger;

public class LedBacklightControls extends BaseActivityWithDetectorConnection
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final static String TAG = "evvivan_" + LedBacklightControls.class.getSimpleName();
    private Switch custom1;
    private Switch custom2;
    private Switch custom3;

    /**
     * Static, so it is shared by every instance and set through updateCurrentBacklightMode; its
     * ordinal is compared with a preset index to decide whether disabling a switch must also reset
     * the selected mode.
     */
    private static Status.Backlight currentBacklightMode = Status.Backlight.DAY_MODE;

    public static void updateCurrentBacklightMode(Status.Backlight currentMode) {
        currentBacklightMode = currentMode;
    }

    /**
     * Listeners are attached after the first setInitVals, so the setChecked calls on first load do
     * not send SET frames.
     */
    private boolean changeListenersSet = false;

    /**
     * Request code that pairs startActivityForResult with onActivityResult.
     */
    private final static int BRIGHTNESS_CHANGE = 0x10;

    /**
     * Keyed by preset index 0 to 4; onCheckedChanged reads brightness for indices 2 to 4 from it.
     */
    private SparseArray<BacklightPreset> backlightPresets = new SparseArray<BacklightPreset>();

    /**
     * Registered together in onResume and unregistered together once the cache is full or the
     * screen finishes.
     */
    private final CommandId[] COMMANDS = { CommandId.BACKLIGHT_MODE, CommandId.BACKLIGHT_PRESETS };

    private LinearLayout ll_daymode;
    private LinearLayout ll_nightmode;
    private LinearLayout ll_custom1;
    private LinearLayout ll_custom2;
    private LinearLayout ll_custom3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustomTitle(R.string.menu_led_backlight_title);

        this.setContentView(R.layout.led_backlight_controls);

        findViewById(R.id.day_mode).setOnClickListener(this);
        findViewById(R.id.night_mode).setOnClickListener(this);
        findViewById(R.id.custom_mode_1).setOnClickListener(this);
        findViewById(R.id.custom_mode_2).setOnClickListener(this);
        findViewById(R.id.custom_mode_3).setOnClickListener(this);

        // Switches for turning the custom modes on/off
        custom1 = (Switch) findViewById(R.id.custom_mode_1_switch);
        custom2 = (Switch) findViewById(R.id.custom_mode_2_switch);
        custom3 = (Switch) findViewById(R.id.custom_mode_3_switch);

        ll_daymode = (LinearLayout) findViewById(R.id.day_mode);
        ll_nightmode = (LinearLayout) findViewById(R.id.night_mode);
        ll_custom1 = (LinearLayout) findViewById(R.id.custom_mode_1);
        ll_custom2 = (LinearLayout) findViewById(R.id.custom_mode_2);
        ll_custom3 = (LinearLayout) findViewById(R.id.custom_mode_3);
    }

    @Override
    protected boolean doConnect() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!comms.isConnected()) {
            Toast.makeText(this, getString(R.string.need_connection), Toast.LENGTH_LONG).show();
            finish();
        }
        else {

            comms.registerListener(this, COMMANDS);
            verifyAndSendCommand(new BacklightModeFrame(Control.GET));

            /*
             * retrieve preset info from every mode; the brightness info is kept in order to
             * send it back for custom modes when turning these modes on/off. The cache starts
             * empty, so listening goes on until all five replies are in.
             */
            backlightPresets.clear();
            // Indices 0 to 4 match the CustomModeLed.Mode ordinals Day through Custom3.
            for (int i=0; i<5; i++) {
                verifyAndSendCommand(PanelCommandHandler.getBacklightPresetInfo(i));
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Day and Night always open as enabled; a custom mode passes its switch state, which
        // CustomModeLed sends unchanged on save.
        CustomModeLed.Mode m = null;
        boolean enabled = true;
        switch (v.getId()) {
        case R.id.day_mode:
            m = CustomModeLed.Mode.Day;
            break;
        case R.id.night_mode:
            m = CustomModeLed.Mode.Night;
            break;
        case R.id.custom_mode_1:
            m = CustomModeLed.Mode.Custom1;
            enabled = custom1.isChecked();
            break;
        case R.id.custom_mode_2:
            m = CustomModeLed.Mode.Custom2;
            enabled = custom2.isChecked();
            break;
        case R.id.custom_mode_3:
            m = CustomModeLed.Mode.Custom3;
            enabled = custom3.isChecked();
            break;
        }

        if (m != null) {
            Intent customModeIntent = new Intent(this, CustomModeLed.class);
            customModeIntent.putExtra(CustomModeLed.EXTRA_MODE, m.name());
            customModeIntent.putExtra(CustomModeLed.EXTRA_MODE_ENABLED, enabled);
            startActivityForResult(customModeIntent, BRIGHTNESS_CHANGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BRIGHTNESS_CHANGE) {
            if (resultCode == RESULT_OK) {
                // Only a confirmed save returns RESULT_OK with an ordinal, so only that preset is
                // queried again.
                int modeId = data.getExtras().getInt(CustomModeLed.EXTRA_MODE_ORDINAL);
                verifyAndSendCommand(PanelCommandHandler.getBacklightPresetInfo(modeId));
            }
        }
    }



    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.i(TAG, ">>>>>>>>>>> onCheckChanged");

        // Custom switches map to preset indices 2, 3 and 4; any other button leaves 0, and the
        // test below ignores it.
        int backlightMode_switchChanged = 0;
        if (custom1.equals(buttonView)) {
            Log.i(TAG, "custom1...");
            backlightMode_switchChanged = 2;
        }
        else if (custom2.equals(buttonView)) {
            Log.i(TAG, "custom2...");
            backlightMode_switchChanged = 3;
        }
        else if (custom3.equals(buttonView)) {
            Log.i(TAG, "custom3...");
            backlightMode_switchChanged = 4;
        }

        if (backlightMode_switchChanged >=2) {
            try {
                // retrieve previous settings if they exist
                BacklightPreset preset = backlightPresets.get(backlightMode_switchChanged);
                // The exception is caught below and only logged, so toggling before that preset's
                // reply arrives sends nothing.
                if (preset==null) {
                    throw new IllegalStateException("Backlight Preset needs to be retrieved before showing Switch for custom mode 1, 2, 3");
                }
                final int backlightBrightness = preset.getBacklightBrightness();
                final int ledBrightness = preset.getLedBrightness();

                // Example: switching custom2 off with cached backlight 5 and LED 3 builds a frame
                // for index 3, enabled false, 5, 3, so the brightness stays unchanged.
                final MuppetCommand<?> command = PanelCommandHandler.generateBacklightPresetsFrame(backlightMode_switchChanged, isChecked,
                        backlightBrightness, ledBrightness);

                // When the mode being disabled is the current one, the posted runnable first sets
                // mode 0 (day) and then sends the preset frame, in that order.
                final boolean resetSelectedMode = (!isChecked && (currentBacklightMode.ordinal() == backlightMode_switchChanged));
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (resetSelectedMode) {
                            verifyAndSendCommand(new BacklightModeFrame(Control.SET, (byte)0));
                            Log.i(TAG, "currently selected backlight mode has been disabled, setting to day mode");
                        }

                        verifyAndSendCommand(command);
                        Log.i(TAG, "+++send SET command to detector...\n" + String.valueOf(command));
                    }
                });
            } catch (Exception e) {
                Log.i(TAG, "error:"+e.getMessage());
            }

        }
    }


    @Override
    public void onDeviceDisconnected(Object d) {
        super.onDeviceDisconnected(d);
        finish();
    }

    @Override
    public void finish() {
        comms.unregisterListener(this, COMMANDS);
        comms.removeConnectionListener(this);
        super.finish();
    }

    @Override
    public void processIncomingCommand(CommandId id, MuppetCommand<?> command, byte[] data) {
        super.processIncomingCommand(id, command, data);
        Log.i(TAG, "in processIncomingCommand method...");
        if (id == CommandId.BACKLIGHT_MODE) {
            // Replies of one to five bytes are used: index 3 holds the valid-modes mask and index
            // 4 the enabled-modes mask. For example, an enabled mask of 12 ("1100") sets bits 2
            // and 3, checking custom1 and custom2.
            if (data.length <= 5 && data.length > 0) {

                final int enabledModes = getNthIntVal(data, 4);
                final String binaryStr = Integer.toBinaryString(enabledModes);
                Log.i(TAG, ">>>>handle data.... : " + binaryStr);
                int validModes = getNthIntVal(data, 3);
                final String binaryValidModes = Integer.toBinaryString(validModes);
                Log.i(TAG, "valid modes: " + binaryValidModes);

                // Visibility and switch updates run through the handler rather than directly in
                // this callback.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setValidVals(binaryValidModes);
                        setInitVals(binaryStr, enabledModes);
                    }
                });
            }
        }

        // store the brightness info of each backlight mode
        if (id == CommandId.BACKLIGHT_PRESETS) {
            // Preset replies of one to four bytes are read as index 0 for the preset and indices 2
            // and 3 for backlight and LED; the enabled flag at index 1 is not stored.
            if (data.length <= 4 && data.length > 0) {
                Log.i(TAG, ">>>>>>>>>>>>>>>>>>>");
                Log.i(TAG, "recd command..." + command);
                int mode = getNthIntVal(data, 0);
                int backlightBrightness = getNthIntVal(data, 2);
                int ledBrightness = getNthIntVal(data, 3);

                Log.i(TAG, String.format("mode: %d, backlight brightness: %d, led brightness: %d", mode, backlightBrightness, ledBrightness));

                // retrieve previous settings if they exist
                BacklightPreset bp = backlightPresets.get(mode);
                // Reusing an existing entry keeps one object per index; put then replaces the
                // mapping for that key.
                if (bp==null) {
                    bp = new BacklightPreset();
                }
                bp.setMode(mode);
                bp.setBacklightBrightness(backlightBrightness);
                bp.setLedBrightness(ledBrightness);

                backlightPresets.put(mode, bp);
                // With all five indices cached, both commands are unregistered; later
                // BACKLIGHT_MODE frames are no longer handled until onResume queries again.
                if (backlightPresets.size()==5) {
                    // stop listening for updates about backlight presets, no longer necessary
                    comms.unregisterListener(this, COMMANDS);
                }
            }
        }
    }

    /**
     * Bit i of the valid-modes mask shows or hides row i. Integer.toBinaryString has no leading
     * zeros and starts at the highest set bit, so bit i is character i from the end: 29 gives
     * "11101", so Night is hidden and the other four rows are shown.
     */
    private void setValidVals(String binaryStr) {
        // All flags start false, so rows beyond the length of the string stay hidden. For example,
        // mask 3 gives "11", which shows Day and Night and hides all three custom rows.
        boolean dayMode_enabled = false;
        boolean nightMode_enabled = false;
        boolean custom1_enabled = false;
        boolean custom2_enabled = false;
        boolean custom3_enabled = false;

        for (int i=0; i<binaryStr.length(); i++) {
            char c = binaryStr.charAt(binaryStr.length() - 1 - i);
            switch (i) {
            case 0:
                dayMode_enabled = (c == '1');
                break;
            case 1:
                nightMode_enabled = (c == '1');
                break;
            case 2:
                custom1_enabled = (c == '1');
                break;
            case 3:
                custom2_enabled = (c == '1');
                break;
            case 4:
                custom3_enabled =  (c == '1');
                break;
            }
        }

        // GONE removes the row from the layout instead of leaving an empty gap.
        ll_daymode.setVisibility(dayMode_enabled?View.VISIBLE:View.GONE);
        ll_nightmode.setVisibility(nightMode_enabled?View.VISIBLE:View.GONE);
        ll_custom1.setVisibility(custom1_enabled?View.VISIBLE:View.GONE);
        ll_custom2.setVisibility(custom2_enabled?View.VISIBLE:View.GONE);
        ll_custom3.setVisibility(custom3_enabled?View.VISIBLE:View.GONE);

    }

    /**
     * Uses bit i of enabledModes, lowest bit first, for each of the five modes. Bits 2 to 4 drive
     * the three switches. For 5 ("101"), bit 2 checks custom1 and custom2 and custom3 are
     * unchecked.
     */
    protected void setInitVals(String binaryStr, int enabledModes) {

        Switch sw=null;
        boolean isEnabled = false;
        // Bits 0 and 1 (Day and Night) have no switch, so for them the loop only logs the bit.
        for (int i=0; i<5; i++) {
            isEnabled = BigInteger.valueOf(enabledModes).testBit(i);
            Log.i(TAG, "mode "+ i + " is enabled? " + isEnabled);
            sw = null;
            switch (i) {
            case 2:
                sw = custom1;
                break;
            case 3:
                sw = custom2;
                break;
            case 4:
                sw =  custom3;
                break;
            }

            if (sw != null) {
                 sw.setChecked(isEnabled);
            }
        }

        // Later calls only update switch states and keep the listeners already attached.
        if (!changeListenersSet) {
            Log.i(TAG, "changeListenersSet = false... set them now...");
            custom1.setOnCheckedChangeListener(this);
            custom2.setOnCheckedChangeListener(this);
            custom3.setOnCheckedChangeListener(this);
            changeListenersSet = true;
        }
        else {
            Log.i(TAG, "changeListenersSet = true");
        }

    }

    /**
     * Brightness pair cached for one preset index from BACKLIGHT_PRESETS replies. The enabled flag
     * comes from the switch state when the preset is resent, so it is not kept here.
     */
    private class BacklightPreset {
        private int mode;
        private int backlightBrightness;
        private int ledBrightness;

        public int getMode() {
            return mode;
        }
        public void setMode(int mode) {
            this.mode = mode;
        }
        public int getBacklightBrightness() {
            return backlightBrightness;
        }
        public void setBacklightBrightness(int backlightBrightness) {
            this.backlightBrightness = backlightBrightness;
        }
        public int getLedBrightness() {
            return ledBrightness;
        }
        public void setLedBrightness(int ledBrightness) {
            this.ledBrightness = ledBrightness;
        }


    }

}
