/*
 * Holds process-wide state for the app: a static application context, the screen size in pixels,
 * and flags that activities read and set for sound setup, the purchased mode and whether the
 * detector-connected panel is on screen. onCreate fills the context and the screen size, so both
 * are only valid after the platform has created the application.
 */
package com.evvivan.gofind;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class EvvivanApplication extends Application {
    private static final String TAG = "evvivan_" + EvvivanApplication.class.getSimpleName();
    /**
     * Static so code without an activity can reach it through getContext; it stays null until
     * onCreate runs.
     */
    private static Context context;
    /**
     * Defaults to false and is changed only through setPro; nothing in this class stores it.
     */
    private boolean pro = false;

    private boolean soundsInitialised = false;

    /*
     * screen size
     */
    private Point screenSize = new Point();

    /*
      * set to true once we connect to detector and show the detector connected panel. This is so that we
      * don't show the connected panel multiple times.
      */
    boolean isConnectedToDetectorAndPanelShowing = false;

    public boolean isSoundsInitialised() {
        return soundsInitialised;
    }

    public void setSoundsInitialised(boolean soundsInitialised) {
        this.soundsInitialised = soundsInitialised;
    }

    public static Context getContext() {
        return context;
    }

    public boolean isConnectedToDetectorAndPanelShowing() {
        return isConnectedToDetectorAndPanelShowing;
    }

    public void setConnectedToDetectorAndPanelShowing(boolean isConnectedToDetectorAndPanelShowing) {
        this.isConnectedToDetectorAndPanelShowing = isConnectedToDetectorAndPanelShowing;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getSize writes into the existing Point, so getScreenWidth and getScreenHeight return 0
        // until this line has run.
        wm.getDefaultDisplay().getSize(screenSize);
    }

    public int getScreenWidth() {
        return screenSize.x;
    }

    public int getScreenHeight() {
        return screenSize.y;
    }

    public boolean isPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }
}
