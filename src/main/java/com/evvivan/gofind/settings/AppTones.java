/*
 * Settings screen for the app tone pitch and four custom tones, one per detection type (ferrous,
 * foil, ring, coin), all kept in evviVanPreferences. onCreate first loads the stored pitch and
 * custom tones into the views, then wires the click and switch listeners. Custom tone switches get
 * a listener only for pro users; for other users the rows are greyed out. Tapping a custom tone
 * row opens ChooseCustomTone for a result, and onActivityResult writes the chosen name back and
 * reloads the rows. Switch changes are committed at once, but the pitch is written only when Save
 * is pressed.
 */
package com.evvivan.gofind.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityWithPlayStoreConnection;
import com.evvivan.gofind.constants.Constants;

public class AppTones extends BaseActivityWithPlayStoreConnection implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "evvivan_"
			+ AppTones.class.getSimpleName();

	/**
	 * Pitch currently highlighted on screen; set only through setSelected and written to
	 * preferences by saveTone.
	 */
	private Tone selectedTone;

	/**
	 * Each of these four fields holds the name of a Constants.CustomTone constant, loaded or
	 * defaulted in setCustomTones and passed to ChooseCustomTone as its current value.
	 */
	private String customTone_coin;
	private String customTone_ferrous;
	private String customTone_foil;

	private String customTone_ring;

	/**
	 * Request code for the ChooseCustomTone launch; onActivityResult accepts only results carrying
	 * this same code.
	 */
	private int reqCode = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_tones);
		
		setCustomTitle(R.string.app_tones_title);
		
		findViewById(R.id.high_pitch).setOnClickListener(this);
		findViewById(R.id.medium_pitch).setOnClickListener(this);
		findViewById(R.id.low_pitch).setOnClickListener(this);
		findViewById(R.id.disable_tones).setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		// Highlights the stored pitch before any user input, so saveTone always has a non-null
		// selectedTone to write.
		setAppTonePitch();

		// Runs before the switch listeners are attached, so restoring the switch states from
		// preferences does not trigger onCheckedChanged writes.
		setCustomTones();

		findViewById(R.id.custom_tone_row_ferrous).setOnClickListener(this);
		findViewById(R.id.custom_tone_row_foil).setOnClickListener(this);
		findViewById(R.id.custom_tone_row_ring).setOnClickListener(this);
		findViewById(R.id.custom_tone_row_coin).setOnClickListener(this);

		if (getEvvivanApplication().isPro()) {
			((Switch) findViewById(R.id.custom_tone_enabled_coin)).setOnCheckedChangeListener(this);
			((Switch) findViewById(R.id.custom_tone_enabled_foil)).setOnCheckedChangeListener(this);
			((Switch) findViewById(R.id.custom_tone_enabled_ferrous))
					.setOnCheckedChangeListener(this);
			((Switch) findViewById(R.id.custom_tone_enabled_ring)).setOnCheckedChangeListener(this);
		} else {
			((TextView) findViewById(R.id.custom_tones_heading))
					.setText(getString(R.string.menu_settings_custom_tones_heading) + " (PRO only)");
			// Non-pro users never get switch listeners, so tapping a row here leads to
			// showUpgradeDialog in onClick instead.
			disableCustomRows();
		}
	}

	private void setAppTonePitch() {
		String pitch = evviVanPreferences.getString("evvivan_settings.application.app_tones.pitch", Tone.MEDIUM.name());
		// A stored pitch string that is not the name of a Tone constant makes valueOf throw
		// IllegalArgumentException; a missing key falls back to MEDIUM.
		Tone tone = Tone.valueOf(pitch);
		setSelected(tone);
	}

	private void disableCustomRows() {
		disableCustomRow(R.id.custom_tone_row_ferrous, R.id.custom_tone_enabled_ferrous,
				R.id.custom_tone_selected_sound_ferrous);
		disableCustomRow(R.id.custom_tone_row_foil, R.id.custom_tone_enabled_foil,
		R.id.custom_tone_selected_sound_foil);
		disableCustomRow(R.id.custom_tone_row_ring, R.id.custom_tone_enabled_ring,
				R.id.custom_tone_selected_sound_ring);
		disableCustomRow(R.id.custom_tone_row_coin, R.id.custom_tone_enabled_coin,
				R.id.custom_tone_selected_sound_coin);
	}

	private void disableCustomRow(int rowId, int swId, int tvId) {
		View row = findViewById(rowId);
		Switch sw = (Switch) findViewById(swId);
		TextView view = (TextView) findViewById(tvId);
		// The listener is removed before setChecked(false), so greying out a row does not
		// overwrite the stored active flag with false.
		sw.setOnCheckedChangeListener(null);
		sw.setEnabled(false);
		sw.setChecked(false);
		// The row is only dimmed; its click listener from onCreate stays active.
		row.setAlpha(0.35f);
	}

	private void setCustomTones() {
		Constants.CustomTone customTone;

		// A single editor collects the defaults for all four types and is committed once near the
		// end.
		SharedPreferences.Editor editor = evviVanPreferences.edit();

		customTone_ferrous = evviVanPreferences.getString(
				"evvivan_settings.application.custom_tones.ferrous.tone", null);
		// A missing key means no tone was ever chosen for this type. The type's default CustomTone
		// is used and queued for saving, so on a fresh install the default name becomes stored.
		if (customTone_ferrous == null) {
			customTone = Constants.DetectionType.FERROUS.getDefaultCustomTone();
			customTone_ferrous = customTone.name();
			editor.putString("evvivan_settings.application.custom_tones.ferrous.tone",
					customTone_ferrous);
		} else {
			customTone = Constants.CustomTone.getByName(customTone_ferrous);
		}

		TextView title = (TextView) findViewById(R.id.custom_tone_selected_sound_ferrous);
		// The label shows the tone's string resource, not the raw enum name kept in the field.
		title.setText(customTone.getStringId());

		customTone_foil = evviVanPreferences.getString(
				"evvivan_settings.application.custom_tones.foil.tone", null);
		if (customTone_foil == null) {
			customTone = Constants.DetectionType.FOIL.getDefaultCustomTone();
			customTone_foil = customTone.name();
			editor.putString("evvivan_settings.application.custom_tones.foil.tone",
					customTone_foil);
		} else {
			customTone = Constants.CustomTone.getByName(customTone_foil);
		}

		TextView titleFoil = (TextView) findViewById(R.id.custom_tone_selected_sound_foil);
		titleFoil.setText(customTone.getStringId());

		customTone_ring = evviVanPreferences.getString(
				"evvivan_settings.application.custom_tones.ring.tone", null);
		if (customTone_ring == null) {
			customTone = Constants.DetectionType.RING.getDefaultCustomTone();
			customTone_ring = customTone.name();
			editor.putString("evvivan_settings.application.custom_tones.ring.tone",
					customTone_ring);
		} else {
			customTone = Constants.CustomTone.getByName(customTone_ring);
		}

		TextView titleRing = (TextView) findViewById(R.id.custom_tone_selected_sound_ring);
		titleRing.setText(customTone.getStringId());
		// set coin tones too:
		customTone_coin = evviVanPreferences.getString(
				"evvivan_settings.application.custom_tones.coin.tone", null);
		if (customTone_coin == null) {
			customTone = Constants.DetectionType.COIN.getDefaultCustomTone();
			customTone_coin = customTone.name();
			editor.putString("evvivan_settings.application.custom_tones.coin.tone",
					customTone_coin);
			Log.i(TAG, "set custom tone for coins..." + customTone_coin);
		} else {
			customTone = Constants.CustomTone.getByName(customTone_coin);
		}
		TextView titleCoin = (TextView) findViewById(R.id.custom_tone_selected_sound_coin);
		titleCoin.setText(customTone.getStringId());

		Log.i(TAG, "++++++in setCustomtones... set customTone_coin == " + customTone_coin);
		
		((Switch) findViewById(R.id.custom_tone_enabled_coin)).setChecked(evviVanPreferences
				.getBoolean("evvivan_settings.application.custom_tones.coin.active", false));
		((Switch) findViewById(R.id.custom_tone_enabled_foil)).setChecked(evviVanPreferences
				.getBoolean("evvivan_settings.application.custom_tones.foil.active", false));
		((Switch) findViewById(R.id.custom_tone_enabled_ferrous)).setChecked(evviVanPreferences
				.getBoolean("evvivan_settings.application.custom_tones.ferrous.active",
				false));
		((Switch) findViewById(R.id.custom_tone_enabled_ring)).setChecked(evviVanPreferences
				.getBoolean("evvivan_settings.application.custom_tones.ring.active",
				false));
		
		// This commit persists any defaults queued above; when every key already exists it writes
		// nothing new.
		editor.commit();
		// The audio players are rebuilt after each reload, so a tone name or flag that has just
		// changed takes effect.
		setUpAudioPlayers();

	}

	@Override
	public void onClick(View v) {
		// A non-null result means the tapped view is one of the pitch buttons; those clicks only
		// move the highlight and save nothing.
		Tone t = Tone.getTone(v.getId());
		if (t != null) {
			setSelected(t);
		}
		// Only the four custom tone rows set these two values; every other branch leaves them
		// null, so no chooser is launched for them.
		String settingsName = null;
		String currentValue = null;
		if (v.getId() == R.id.custom_tone_row_ferrous) {
			Log.i(TAG, "set ferrous tone");
			settingsName = "evvivan_settings.application.custom_tones.ferrous.tone";
			currentValue = customTone_ferrous;
		} else if (v.getId() == R.id.custom_tone_row_foil) {
			Log.i(TAG, "set foil tone");
			settingsName = "evvivan_settings.application.custom_tones.foil.tone";
			currentValue = customTone_foil;
		} else if (v.getId() == R.id.custom_tone_row_ring) {
			Log.i(TAG, "set ring tone");
			settingsName = "evvivan_settings.application.custom_tones.ring.tone";
			currentValue = customTone_ring;
		} else if (v.getId() == R.id.custom_tone_row_coin) {
			Log.i(TAG, "set coin tone");
			settingsName = "evvivan_settings.application.custom_tones.coin.tone";
			currentValue = customTone_coin;
		} else if (v.getId() == R.id.save_button) {
			// store the app tone
			saveTone();
			finish();
		} else if (v.getId() == R.id.cancel_button) {
			// don't do anything, just close the activity.
			finish();
		} else if (v.getId() == R.id.disable_tones){
			((Switch) findViewById(R.id.custom_tone_enabled_coin)).setChecked(false);
			((Switch) findViewById(R.id.custom_tone_enabled_ferrous)).setChecked(false);
			((Switch) findViewById(R.id.custom_tone_enabled_foil)).setChecked(false);
			((Switch) findViewById(R.id.custom_tone_enabled_ring)).setChecked(false);
		}
		// currentValue is never null once setCustomTones has run, because each missing tone is
		// replaced by its default.
		if (settingsName != null && currentValue != null) {
			if (getEvvivanApplication().isPro()) {
				Log.i(TAG, "start activity... \nset :" + settingsName + "\nval :" + currentValue);
				Intent toneIntent = new Intent(this, ChooseCustomTone.class);
				// The preference key itself is passed as the detection type, and ChooseCustomTone
				// returns it unchanged for onActivityResult to write to.
				toneIntent.putExtra(ChooseCustomTone.EXTRA_DETECTION_TYPE, settingsName);
				toneIntent.putExtra(ChooseCustomTone.EXTRA_SELECTED_TONE, currentValue);
				startActivityForResult(toneIntent, reqCode);
			} else {
				showUpgradeDialog();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode must equal reqCode, so results from other launches are ignored.
		if (resultCode == RESULT_OK && requestCode == reqCode && getIntent() != null) {
			String toneName = data.getStringExtra(ChooseCustomTone.EXTRA_SELECTED_TONE);
			Log.i(TAG, "got the result...." + toneName);
			String detectionType = data.getStringExtra(ChooseCustomTone.EXTRA_DETECTION_TYPE);

			Log.i(TAG, "got the detectionType...." + detectionType);
			SharedPreferences.Editor editor = evviVanPreferences.edit();
			// detectionType is the preference key sent in onClick; for example, the coin row
			// stores the chosen name under the coin tone key.
			editor.putString(detectionType, toneName);
			editor.commit();
			// Reloads the four labels and the fields, so a later tap passes the new tone as the
			// current value.
			setCustomTones();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void setSelected(Tone tone) {
		selectedTone = tone;
		// Highlights the chosen pitch button; the loop then clears the others, so only one stays
		// selected.
		findViewById(tone.id).setSelected(true);

		for (Tone t : Tone.values()) {
			if (t != selectedTone) {
				findViewById(t.id).setSelected(false);
			}
		}
	}

	/*
	 * Store the selected app tone pitch.
	 */
	private void saveTone() {
		SharedPreferences.Editor editor = evviVanPreferences.edit();
		// The enum name is stored, which is the form setAppTonePitch later parses with
		// Tone.valueOf.
		editor.putString("evvivan_settings.application.app_tones.pitch",
				selectedTone.name());

		editor.commit();
		setUpAudioPlayers();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		
		Log.i(TAG, "switch changed...");

		// Each case commits its own flag at once, so switch changes persist even if the screen is
		// left with Cancel.
		SharedPreferences.Editor editor = evviVanPreferences.edit();

		switch (id) {
		case R.id.custom_tone_enabled_ferrous:
			Log.i(TAG, "custom_tone_enabled_ferrous : " + isChecked);
			editor.putBoolean("evvivan_settings.application.custom_tones.ferrous.active", isChecked);
			editor.commit();
			break;

		case R.id.custom_tone_enabled_foil:
			Log.i(TAG, "custom_tone_enabled_foil : " + isChecked);
			editor.putBoolean("evvivan_settings.application.custom_tones.foil.active", isChecked);
			editor.commit();
			break;

		case R.id.custom_tone_enabled_ring:
			Log.i(TAG, "custom_tone_enabled_ring : " + isChecked);
			editor.putBoolean("evvivan_settings.application.custom_tones.ring.active", isChecked);
			editor.commit();
			break;

		case R.id.custom_tone_enabled_coin:
			Log.i(TAG, "custom_tone_enabled_coin : " + isChecked);
			editor.putBoolean("evvivan_settings.application.custom_tones.coin.active", isChecked);
			editor.commit();
			break;

		default:
			break;
		}
		// Reloads the labels and switches from preferences; setChecked with the state a switch
		// already has does not notify its listener again, so this does not loop.
		setCustomTones();
		setUpAudioPlayers();
	}
}
