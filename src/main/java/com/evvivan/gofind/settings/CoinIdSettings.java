/*
 * Edits how many seconds the coin ID popup stays on screen, using a seek bar whose progress is the
 * duration. Moving the bar updates only the on-screen value and currentDuration. Save writes that
 * value to preferences and closes the screen, and Cancel closes it without writing. The static
 * getDuration lets other code read the same setting, with a default of 5 seconds.
 */
package com.evvivan.gofind.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;

public class CoinIdSettings extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "evvivan_" + CoinIdSettings.class.getSimpleName();

	private SeekBar durationSeekbar;
	private TextView durationValue;
	private TextView durationSeconds;

	private int currentDuration;

	public static final int DEFAULT_DURATION = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitle(R.string.coin_id_settings_title);

		setContentView(R.layout.activity_coin_id_settings);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		durationSeekbar = (SeekBar) findViewById(R.id.duration_seek_bar);
		durationSeekbar.setOnSeekBarChangeListener(this);
		durationValue = (TextView) findViewById(R.id.seconds_value);
		durationSeconds = (TextView) findViewById(R.id.seconds_subtitle);
		// Starts from the stored duration, or DEFAULT_DURATION when none is stored, before the
		// user touches the bar.
		setCurrentDuration(getDuration(evviVanPreferences));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			saveSettings();
			// falls through: close after saving
		case R.id.cancel_button:
			finish();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for both user drags and programmatic progress changes, so currentDuration always
		// follows the bar.
		setCurrentDuration(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void setCurrentDuration(final int duration) {
		durationSeekbar.setProgress(duration);
		durationValue.setText(String.valueOf(duration));
		// The unit label follows the value: 1 shows second, 5 shows seconds, and 0 clears the
		// number and shows the no-popup text.
		if (duration == 1) {
			durationSeconds.setText(R.string.second);
		} else if (duration > 1) {
			durationSeconds.setText(R.string.seconds);
		} else { // duration == 0 will show no popup
			durationSeconds.setText(R.string.coin_id_settings_no_popup);
			durationValue.setText("");
		}
		// Holds the last shown value; it is the only value saveSettings writes.
		currentDuration = duration;
	}

	/**
	 * The key and default here must match those in saveSettings; both use the same key string and
	 * DEFAULT_DURATION of 5.
	 */
	public static int getDuration(SharedPreferences prefs) {
		return prefs.getInt("evvivan.settings.coin_id.popup_duration", DEFAULT_DURATION);
	}

	private void saveSettings() {
		// commit writes synchronously before finish runs in onClick.
		evviVanPreferences.edit().putInt("evvivan.settings.coin_id.popup_duration",
				currentDuration).commit();

	}
}
