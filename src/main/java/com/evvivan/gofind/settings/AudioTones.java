/*
 * Menu screen with two entries: app tones, which always opens AppTones, and detector tones, which
 * is gated twice. Non-pro users get the upgrade dialog. Pro users open DetectorTones only while
 * connected to a detector with its panel showing; otherwise they see a long toast.
 */
package com.evvivan.gofind.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivan.gofind.R;
import com.evvivan.gofind.base.BaseActivityForSettingList;

public class AudioTones extends BaseActivityForSettingList {

	private static final String TAG = "evvivan_"
			+ AudioTones.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_tones);
		setCustomTitle(R.string.audio_tones_title);
		findViewById(R.id.app_tones).setOnClickListener(this);
		TextView detectorTone = (TextView) findViewById(R.id.detector_tones);
		detectorTone.setOnClickListener(this);
		// The detector entry stays clickable for non-pro users and is only labelled as pro-only;
		// onClick handles the upgrade prompt.
		if (!getEvvivanApplication().isPro()) {
			showAsProOnly(detectorTone);
		}
	}
	
	@Override
	public void onClick(View v) {
		Log.i(TAG,"clicked...");
		if(v.getId() == R.id.app_tones){
			Log.i(TAG,"app tones....");
			startActivity(new Intent(this,AppTones.class));
		} else if(v.getId() == R.id.detector_tones){
			if (getEvvivanApplication().isPro()) { 
			// Connection is checked at click time, so the same tap can open DetectorTones or only
			// show the toast depending on the detector's current state.
			if(getEvvivanApplication().isConnectedToDetectorAndPanelShowing()){
				startActivity(new Intent(this,DetectorTones.class));
			} else {
				Toast.makeText(this, getString(R.string.need_connection), Toast.LENGTH_LONG).show();
			}		
			}
			else {
				showUpgradeDialog();
			}
		} 
	}
}
