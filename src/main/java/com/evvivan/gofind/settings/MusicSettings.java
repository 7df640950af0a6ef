/*
 * Lets the user pick what happens to music (reduce or pause) and a duration in whole seconds, and
 * stores both in the shared preferences held by the base activity. onCreate reads the stored
 * values to set the initial selection and seek bar. Clicks and seek bar moves update currentAction
 * and currentDuration. Save writes both, broadcasts ACTION_MUSIC_SETTINGS_CHANGED and closes the
 * screen, and the static getters let other code read the same keys with the same defaults.
 */
package com.evvivan.gofind.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;

public class MusicSettings extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = MusicSettings.class.getSimpleName();

    public static final String ACTION_MUSIC_SETTINGS_CHANGED = "com.evvivan.gofind.MUSIC_SETTINGS_CHANGED";

    public static final String ACTION_PREFS = "action";
    public static final String DURATION_PREFS = "duration";
    public static final int DEFAULT_DURATION = 5;

    private SeekBar durationSeekbar;
    private TextView durationValue;
    private TextView durationSeconds;

    public Action currentAction;
    public int currentDuration;

    public static final Action DEFAULT_ACTION = Action.REDUCE;

    /**
     * The stored string must be the name of an Action constant, since Enum.valueOf throws
     * IllegalArgumentException for any other name; with nothing stored, the REDUCE default is
     * used.
     */
    public static Action getAction(SharedPreferences prefs)
    {
        return Action.valueOf(prefs.getString(ACTION_PREFS, DEFAULT_ACTION.name()));
    }

    public static int getDuration(SharedPreferences prefs)
    {
        return prefs.getInt(DURATION_PREFS, DEFAULT_DURATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCustomTitle(R.string.music_option_title);
        setContentView(R.layout.music_settings);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.save_button).setOnClickListener(this);

        findViewById(R.id.reduce).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);

        // Selection starts from the saved action by way of its view id, so the highlighted button
        // and currentAction agree from the start.
        setSelectedAction(getAction(evviVanPreferences).viewId);

        durationSeekbar = (SeekBar) findViewById(R.id.duration_seek_bar);
        durationSeekbar.setOnSeekBarChangeListener(this);

        durationValue = (TextView) findViewById(R.id.seconds_value);
        durationSeconds = (TextView) findViewById(R.id.seconds_subtitle);

        // The seek bar is zero-based while the stored duration starts at 1, so one is subtracted
        // here and added back in setCurrentDuration; a stored 5 becomes progress 4.
        setCurrentDuration(getDuration(evviVanPreferences) - 1);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pause:
            case R.id.reduce:
                setSelectedAction(v.getId());
                break;
            // No break here: after saving, control falls through to the cancel case, so both
            // buttons close the screen and only Save writes anything.
            case R.id.save_button:
                saveSettings();
            case R.id.cancel_button:
                finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        setCurrentDuration(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Needs to be overridden
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Needs to be overridden
    }

    /**
     * Clears both buttons before selecting one, so exactly one of pause and reduce is shown
     * selected.
     */
    private void setSelectedAction(int viewId)
    {
        findViewById(R.id.pause).setSelected(false);
        findViewById(R.id.reduce).setSelected(false);

        findViewById(viewId).setSelected(true);

        currentAction = Action.getSetting(viewId);
    }

    public enum Action
    {
        REDUCE(R.id.reduce),
        PAUSE(R.id.pause);

        public final int viewId;

        Action(int viewId)
        {
            this.viewId = viewId;
        }

        /**
         * Linear search over the constants; returns null when no constant uses the given view id.
         */
        public static Action getSetting(int viewId)
        {
            Action setting = null;
            Action[] values = Action.values();

            for (Action thisSetting : values)
            {
                if (thisSetting.viewId == viewId)
                {
                    setting = thisSetting;
                    break;
                }
            }

            return setting;
        }

        public static int getViewId(Action setting)
        {
            return setting.viewId;
        }
    }

    /**
     * Takes a zero-based progress value. Example: progress 0 shows "1" with the singular label,
     * and progress 4 shows "5" with the plural one.
     */
    public void setCurrentDuration(int duration)
    {
        durationSeekbar.setProgress(duration);
        this.currentDuration = duration + 1;
        durationValue.setText(String.valueOf(currentDuration));

        if (this.currentDuration > 1)
            durationSeconds.setText(R.string.seconds);
        else
            durationSeconds.setText(R.string.second);
    }

    private void saveSettings()
    {
        SharedPreferences.Editor editor = evviVanPreferences.edit();
        editor.putString(ACTION_PREFS, currentAction.name());
        editor.putInt(DURATION_PREFS, currentDuration);
        // commit writes synchronously, so the values are stored before the broadcast below goes
        // out.
        editor.commit();

        Intent intent = new Intent();
        // The intent carries no extras, so receivers have to read the new values back from the
        // preferences, as getAction and getDuration do.
        intent.setAction(ACTION_MUSIC_SETTINGS_CHANGED);
        sendBroadcast(intent);
    }
}
