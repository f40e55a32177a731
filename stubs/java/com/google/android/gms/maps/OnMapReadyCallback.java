// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): told when a MapView's map
 * can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
