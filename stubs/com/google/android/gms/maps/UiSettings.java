// Stand-in for the Google Maps UI settings: keeps the switches the app sets.
package com.google.android.gms.maps;

/**
 * Which map controls and gestures are on.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean allGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
