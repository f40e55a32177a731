// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): a marker icon, here just
 * the bitmap the stand-in MapView draws.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Not in Google Maps; lets the stand-in MapView draw the icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
