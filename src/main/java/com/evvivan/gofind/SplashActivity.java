/*
 * Shows a splash layout, logs the screen's pixel size, size bucket and density, then after one
 * second sends the user on. If no region is stored in the shared preferences it first opens
 * ChangeRegion and waits for its result. Any result then leads to Home, and this activity finishes
 * so Back does not return to it.
 */
package com.evvivan.gofind;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evvivan.gofind.base.BaseActivity;
import com.evvivan.gofind.settings.ChangeRegion;

public final class SplashActivity extends BaseActivity {
    private static final String TAG = "evvivan_" + SplashActivity.class.getSimpleName();

    private static final int SPLASH_DURATION = 1000;

    /**
     * Request code that onActivityResult uses to recognise the return from ChangeRegion.
     */
    public static int GET_REGION_SETTING = 8888;

    private Handler handler = new Handler();

    private String selectedRegion;

    /**
     * Runs once on the handler after the splash delay, and reads the region only at that point. A
     * missing preference gives null and opens ChangeRegion for a result. Any stored value goes
     * straight to Home.
     */
    private Runnable finish = new Runnable() {
        @Override
        public void run() {
            selectedRegion = evviVanPreferences.getString("evvivan_settings.application.region", null);

            if (selectedRegion == null) {
                startActivityForResult(new Intent(SplashActivity.this, ChangeRegion.class), GET_REGION_SETTING);
            } else {
                startActivity(new Intent(SplashActivity.this, Home.class));
                finish();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Home is opened whatever resultCode ChangeRegion returns, so cancelling the region screen
        // still continues into the app.
        if (requestCode == GET_REGION_SETTING) {

            startActivity(new Intent(SplashActivity.this, Home.class));
            finish();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_splash);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        wm.getDefaultDisplay().getMetrics(metrics);

        Log.e(TAG, "Screen width: " + metrics.widthPixels);
        Log.e(TAG, "Screen height: " + metrics.heightPixels);

        if (hasNormalScreen(getApplicationContext())) {
            Log.e(TAG, "Normal screen size = " + density(metrics));
        } else {
            Log.e(TAG, "Unknown screen size = " + density(metrics));
        }

        // The delayed runnable is held by the handler, so onBackPressed must remove it to stop
        // Home opening after the user has left.
        handler.postDelayed(finish, SPLASH_DURATION);

    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(finish);
        super.onBackPressed();
    }

    /**
     * Returns the screen size bucket from the configuration's screen layout.
     */
    private static int getScreenSize(Context context) {

        Configuration configuration = context.getResources().getConfiguration();

        // Masking screenLayout leaves only the size bits, so the result can be compared directly
        // with the SCREENLAYOUT_SIZE_* constants.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    @SuppressWarnings("unused")
    private static boolean hasSmallScreen(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    private static boolean hasNormalScreen(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    @SuppressWarnings("unused")
    private static boolean hasLargeScreen(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @SuppressWarnings("unused")
    private static boolean hasXLargeScreen(Context context) {
        return getScreenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static String density(DisplayMetrics metrics) {

        String density = "metrics.density = ";
        // Only exact matches of the standard density constants get a name; any other dpi value is
        // reported as UNKNOWN.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_XXXHIGH:
                density += "XXXHIGH";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density += "XXHIGH";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density += "XHIGH";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density += "HIGH";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density += "MEDIUM";
                break;
            case DisplayMetrics.DENSITY_LOW:
                density += "LOW";
                break;
            default:
                density += "UNKNOWN";
        }

        return density;
    }

}
