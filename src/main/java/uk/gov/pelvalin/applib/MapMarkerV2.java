/*
 * Adapts a Google Maps Marker to MapMarker. Position and draggability are read from and written to
 * the wrapped Marker. Listener registration is handed to the click and drag dispatchers that
 * MapWrapperV2 installed on the map. Those dispatchers find this object again by comparing the
 * Marker they receive with getImplementation.
 */
package uk.gov.pelvalin.applib;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import uk.gov.pelvalin.lib2.location.Coordinate;

class MapMarkerV2<V> implements MapMarker<V> {

    private V object;
    private Marker implementation;
    private final MapWrapperV2.GoogleMapOnMarkerClickListenerImpl clickListener;
    private final MapWrapperV2.GoogleMapOnMarkerDragListenerImpl dragListener;

    public MapMarkerV2(V object,
                       Marker implementation,
            MapWrapperV2.GoogleMapOnMarkerClickListenerImpl listener,
            MapWrapperV2.GoogleMapOnMarkerDragListenerImpl dragListener) {
        this.object = object;
        this.implementation = implementation;
        clickListener = listener;
        this.dragListener = dragListener;
    }

    @Override
    public V getObject() {
        return object;
    }

    @Override
    public Coordinate getCoordinate() {
        // Builds a new Coordinate on each call from the Marker's current position, so it reflects
        // any drag done on the map.
        LatLng ll = implementation.getPosition();
        Coordinate result = new Coordinate(ll.latitude, ll.longitude);
        return result;
    }

    @Override
    public Object getImplementation() {
        return implementation;
    }

    @Override
    public void setOnClickListener(MapMarker.OnClickListener<V> listener) {
        // Registering again for this marker replaces the earlier listener, since the dispatcher
        // keys its map by this object.
        clickListener.addListener(this, listener);
    }

    @Override
    public boolean isDraggable() {
        return implementation.isDraggable();
    }

    @Override
    public void setDraggable(boolean draggable) {
        implementation.setDraggable(draggable);
    }

    @Override
    public void setOnDragListener(OnDragListener<V> onDragListener) {
        dragListener.addListener(this, onDragListener);
    }
}
