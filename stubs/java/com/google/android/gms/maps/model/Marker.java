// STAND-IN for Google Maps, a renderer backed by Google Play services that this machine lacks (see README).
package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (a renderer backed by Google Play services): a marker on the map. Equal
 * only to itself. Its position changes when the user drags it.
 */
public final class Marker {

    private LatLng position;
    /**
     * Always starts false: unlike Google Maps, MarkerOptions here has no draggable().
     */
    private boolean draggable;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }
}
