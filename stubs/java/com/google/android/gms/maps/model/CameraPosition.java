// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): where the camera looks
 * (the view's centre) and its zoom level. No tilt or bearing.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    /**
     * The Google Maps constructor also takes tilt and bearing; this one has neither.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
