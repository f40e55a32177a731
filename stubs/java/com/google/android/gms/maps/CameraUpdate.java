// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): a camera move made by
 * CameraUpdateFactory. A null part leaves that part of the camera as it is.
 */
public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
