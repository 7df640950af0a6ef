// Stand-in for the Google Maps map object: keeps type, camera and markers and shows them as text
// in the placeholder view of MapFragment.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Map state (type, camera target and zoom, markers) written to a placeholder view.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Called once the map's view has been laid out. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final TextView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        show();
    }

    /**
     * Applies the update's target and/or zoom to the camera.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        show();
    }

    /**
     * Calls the callback once, after the map's view has been laid out.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (view.isLaidOut()) {
            callback.onMapLoaded();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        callback.onMapLoaded();
                    }
                });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    private void show() {
        StringBuilder text = new StringBuilder(mapType == MAP_TYPE_SATELLITE ? "Satellite" : "Map");
        text.append(" at ").append(target).append(", zoom ").append(zoom);
        for (Marker marker : markers) {
            text.append("\nMarker: ").append(marker);
        }
        view.setText(text);
        view.setBackgroundColor(mapType == MAP_TYPE_SATELLITE ? Color.DKGRAY : Color.LTGRAY);
        view.setTextColor(mapType == MAP_TYPE_SATELLITE ? Color.WHITE : Color.BLACK);
    }
}
