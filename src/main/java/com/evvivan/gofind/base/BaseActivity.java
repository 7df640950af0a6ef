/*
 * Base for the app's activities. It opens the shared preferences, gives lazy access to the
 * database manager, and builds a custom action bar title that can show a progress view. A static
 * list of visible activities lets the detector comms manager hear only when the first activity
 * becomes visible and when the last one stops. This holds whichever activities hand over between
 * each other.
 */
package com.evvivan.gofind.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evvivan.gofind.EvvivanApplication;
import com.evvivan.gofind.R;
import com.evvivan.gofind.comms.muppet.JDCommsManager;
import com.evvivan.gofind.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    private static final String TAG = "evvivan_" + BaseActivity.class.getSimpleName();

    private DatabaseManager databaseManager;

    protected SharedPreferences evviVanPreferences;

    @SuppressWarnings("FieldMayBeFinal")
    private static List<BaseActivity> visibleActivities = new ArrayList<BaseActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // primary preferences
        evviVanPreferences = getSharedPreferences("Evvivan-mobile", MODE_PRIVATE);
    }

    protected DatabaseManager getDatabaseManager() {
        // Fetched on first use and then kept for this activity.
        if (databaseManager == null) {
            databaseManager = DatabaseManager.getInstance();
        }
        return databaseManager;
    }

    protected EvvivanApplication getEvvivanApplication() {
        return (EvvivanApplication) getApplication();
    }

    protected void setCustomTitle(int stringId) {
        String title = getResources().getString(stringId);
        setCustomTitle(title);
    }

    protected void setCustomTitle(String title) {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.e(TAG, "ActionBar null, make sure you've enabled it in your activity theme");
        } else {

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(false);

            // The layout is inflated without a parent because the action bar adopts it through
            // setCustomView.
            View abTitleView = getLayoutInflater().inflate(R.layout.action_bar_title, null);
            TextView titleView = (TextView) abTitleView.findViewById(R.id.title_text);
            titleView.setText(title);

            actionBar.setCustomView(abTitleView);

        }
    }

    public void showProgress() {

        // This needs setCustomTitle to have run first. Without a custom view, getCustomView
        // returns null and this line throws; a missing ab_progress is tolerated.
        View progress = getActionBar().getCustomView().findViewById(R.id.ab_progress);

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {

        View progress = getActionBar().getCustomView().findViewById(R.id.ab_progress);

        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    public int getHeight() {
        return ((EvvivanApplication) getApplication()).getScreenHeight();
    }

    public int getWidth() {
        return ((EvvivanApplication) getApplication()).getScreenWidth();
    }

    @SuppressWarnings("WakelockTimeout")
    public void keepScreenOn(boolean keepOn) {

        // The window flag holds the screen on only while this activity's window is shown; clearing
        // it returns to the normal timeout.
        if (keepOn) {
            Log.i(TAG, "Keep screen on");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Log.i(TAG, "screen can go to sleep in X seconds");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, ">>>>>>>>>>>>>on resume");
        super.onResume();
        // Only the first visible activity triggers onActivityResume. An activity resumed again
        // without a stop, as after a dialog, is listed once, so its one onStop removes it.
        if (visibleActivities.isEmpty()) {
            Log.i(TAG, "call comms.onActivityResume()");
            JDCommsManager comms = JDCommsManager.getManager();
            comms.onActivityResume();
        }
        if (!visibleActivities.contains(this)) {
            visibleActivities.add(this);
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, ">>>>>>>>>>>>>on stop");
        super.onStop();
        // Removal happens on stop, not on pause. With A and B listed, A stopping leaves B, so
        // onActivityPause fires only when the last one stops.
        visibleActivities.remove(this);
        if (visibleActivities.isEmpty()) {
            Log.i(TAG, "call comms.onActivityPause()");
            JDCommsManager comms = JDCommsManager.getManager();
            comms.onActivityPause();
        }
    }

}
