// Stand-in for the Google Maps bitmap descriptor: names the drawable of a marker icon.
package com.google.android.gms.maps.model;

/**
 * A marker icon, given by a drawable resource id.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
