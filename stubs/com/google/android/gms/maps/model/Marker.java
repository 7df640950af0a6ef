// Stand-in for the Google Maps marker: a marker placed on the map.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made from its options.
 */
public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
