/*
 * Lists every Region as a tappable row and highlights the one whose name matches the stored
 * region, or AU when none is stored yet. Tapping a row saves that region's name, returns RESULT_OK
 * and closes the screen. Leaving any other way returns RESULT_CANCELED, because that result is set
 * first in onCreate.
 */
package com.evvivan.gofind.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.finds.Region;

public class ChangeRegion extends BaseActivity {

	SharedPreferences.Editor editor;
	private SharedPreferences evviVanPreferences;
	private String TAG = "evvivan_" + ChangeRegion.class.getSimpleName();
	View selectedRow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else, so the caller sees a cancel unless a row click replaces it
		// with RESULT_OK.
		setResult(RESULT_CANCELED);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_region);
		setCustomTitle(R.string.settings_change_region);
		evviVanPreferences = getSharedPreferences("Evvivan-mobile", MODE_PRIVATE);

		editor = evviVanPreferences.edit();

		fillRegionList();

	}

	private void fillRegionList() {
		String region = evviVanPreferences.getString(
				"evvivan_settings.application.region", null);
		// On first use, AU is written back immediately, so the stored region exists even if the
		// user leaves without choosing.
		if (region == null) {
			editor.putString("evvivan_settings.application.region", "AU");
			editor.commit();
			region = "AU";
		}

		LinearLayout container = (LinearLayout) findViewById(R.id.region_options_container);

		LayoutInflater inf = getLayoutInflater();
		for (final Region reg : Region.values()) {
			View row = inf.inflate(R.layout.country_item, null);

			TextView tv = (TextView) row.findViewById(R.id.label);
			// The stored value is compared with the enum name, so the highlighted row is the one
			// saved by an earlier click.
			if (reg.name().equals(region)) {
				row.setSelected(true);
				selectedRow = row;
			}
			tv.setText(getString(reg.getStringId()));
			container.addView(row);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// selectedRow is the row highlighted when the list was built; its highlight is
					// moved to the tapped row before the screen closes.
					selectedRow.setSelected(false);
					v.setSelected(true);
					Log.i(TAG, "region set to ...." + reg.name());
					editor.putString("evvivan_settings.application.region", reg.name());
					editor.commit();
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}
}
