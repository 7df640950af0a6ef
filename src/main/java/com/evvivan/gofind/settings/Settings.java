/*
 * Top-level settings menu that opens one sub-screen per entry. onCreate wires each entry to
 * onClick and marks the backlight entry as pro-only for non-pro users. onClick then routes by view
 * id. The backlight screen opens only when the app is pro and reports a detector connection with
 * its panel showing; otherwise the user gets a connection toast or the upgrade dialog.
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

public class Settings extends BaseActivityForSettingList
{
    private static final String TAG = "evvivan_" + Settings.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCustomTitle(R.string.menu_settings_title);
        setContentView(R.layout.settings);

        // All five entries share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.change_region).setOnClickListener(this);
        TextView mLbrBacklightControls = (TextView) findViewById(R.id.led_backlight);
        mLbrBacklightControls.setOnClickListener(this);
        findViewById(R.id.music).setOnClickListener(this);
        findViewById(R.id.audio_tones).setOnClickListener(this);
        findViewById(R.id.coin_id_settings).setOnClickListener(this);


        // onClick checks pro status again on its own, so the click path does not depend on this
        // marking.
        if (!getEvvivanApplication().isPro())
        {
            showAsProOnly(mLbrBacklightControls);
        }
    }

    public void onClick(View v)
    {
        int id = v.getId();
        Log.i(TAG, "Settings ON CLICK");
        switch (id)
        {
            case R.id.led_backlight:
                // Pro status is read at click time, not taken from the state seen in onCreate.
                if (getEvvivanApplication().isPro())
                {
                    if(getEvvivanApplication().isConnectedToDetectorAndPanelShowing()){
                        startActivity(new Intent(this, LedBacklightControls.class));
                    }else
                        {
                        Toast.makeText(this, getString(R.string.need_connection), Toast.LENGTH_LONG).show();
                    }

                } else
                {
                    showUpgradeDialog();
                }
                break;
            // The remaining entries open their screens with no precondition.
            case R.id.change_region:
                Log.i(TAG, "change region btn clicked");
                startActivity(new Intent(this, ChangeRegion.class));
                break;
            case R.id.music:
                startActivity(new Intent(this, MusicSettings.class));
                break;
            case R.id.audio_tones:
                startActivity(new Intent(this, AudioTones.class));
                break;
            case R.id.coin_id_settings:
                startActivity(new Intent(this, CoinIdSettings.class));
                break;
        }
    }
}
