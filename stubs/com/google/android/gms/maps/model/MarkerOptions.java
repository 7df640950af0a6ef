// Stand-in for the Google Maps marker options: position, title and icon of a marker to add.
package com.google.android.gms.maps.model;

/**
 * Describes a marker before it is added to the map.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public String toString() {
        return title + " at " + position;
    }
}
