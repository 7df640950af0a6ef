/*
 * Picks one custom tone for a single detection type and returns it to the caller. The caller
 * passes a preference key as the detection type and the current tone name; the key only chooses
 * the title and is echoed back unchanged. Each CustomTone gets a row, with a check icon on the one
 * that matches the current name. A tap returns RESULT_OK with the key and the tapped tone's name,
 * and a back press returns RESULT_CANCELED.
 */
package com.evvivan.gofind.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.constants.Constants;

public class ChooseCustomTone extends BaseActivity {
	/**
	 * Extra key for the tone name, used both in the launching intent and in the result intent.
	 */
	public static final String EXTRA_SELECTED_TONE = "selectedTone";

	String currentValue;

	/**
	 * Extra key whose value is the preference key of the tone being chosen, such as the foil tone
	 * key.
	 */
	public static final String EXTRA_DETECTION_TYPE = "detectionType";

	String detectionType;

	protected String TAG = "evvivan_" + ChooseCustomTone.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_custom_tone);
		detectionType = getIntent().getStringExtra(EXTRA_DETECTION_TYPE);
		currentValue = getIntent().getStringExtra(EXTRA_SELECTED_TONE);
		int titleId = R.string.audio_tones_title;
		// An unknown or missing key keeps the generic audio tones title instead of failing.
		if (detectionType != null) {
			if (detectionType
					.equals("evvivan_settings.application.custom_tones.ferrous.tone")) {
				titleId = R.string.custom_tone_ferrous;
			} else if (detectionType
					.equals("evvivan_settings.application.custom_tones.foil.tone")) {
				titleId = R.string.custom_tone_foil;
			} else if (detectionType
					.equals("evvivan_settings.application.custom_tones.ring.tone")) {
				titleId = R.string.custom_tone_rings;
			} else if (detectionType
					.equals("evvivan_settings.application.custom_tones.coin.tone")) {
				titleId = R.string.custom_tone_coins;
			}
		}
		setCustomTitle(titleId);
		// The default result is a cancel, so leaving without a tap tells the caller nothing
		// changed.
		setResult(RESULT_CANCELED);
		populateList();
	}

	private void populateList() {
		LinearLayout container = (LinearLayout) findViewById(R.id.tones_list_container);

		LayoutInflater inf = getLayoutInflater();
		for (final Constants.CustomTone tone : Constants.CustomTone.values()) {
			View row = inf.inflate(R.layout.activity_choose_custom_tone_item, null);
			final View iv = row.findViewById(R.id.item_selected_icon);
			Log.i(TAG, "adding item... tone= [" + tone.name() + "] ... current  = [" + currentValue
					+ "]");

			// No icon is shown when currentValue is null or matches no CustomTone name.
			if (tone.name().equals(currentValue)) {
				iv.setVisibility(View.VISIBLE);
			}
			TextView tv = (TextView) row.findViewById(R.id.item_title);
			String title = getString(tone.getStringId());
			tv.setText(title);
			container.addView(row);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The icons of all rows are cleared first, so only the tapped row shows one
					// while the screen finishes.
					hideAllSelectedIcons();
					Log.i(TAG, "clicked on item... tone-=" + tone.name());
					iv.setVisibility(View.VISIBLE);
					Intent resultIntent = new Intent();
					resultIntent.putExtra(EXTRA_DETECTION_TYPE, detectionType);
					resultIntent.putExtra(EXTRA_SELECTED_TONE, tone.name());
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});
		}
	}

	protected void hideAllSelectedIcons() {
		LinearLayout container = (LinearLayout) findViewById(R.id.tones_list_container);
		for (int idx = 0; idx < container.getChildCount(); idx++) {
			container.getChildAt(idx).findViewById(R.id.item_selected_icon)
					.setVisibility(View.INVISIBLE);
		}
	}
}
