/*
 * Holds a custom permission name as a string constant.
 */
package com.evvivan.gofind;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.smartphonedev.evvivan.permission.MAPS_RECEIVE";
    }
}
