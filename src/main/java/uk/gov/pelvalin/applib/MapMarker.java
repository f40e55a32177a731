/*
 * Declares a map pin that carries a caller-supplied value of type V and reports its position as a
 * Coordinate. It also exposes the underlying map library's marker object and lets callers attach
 * click and drag callbacks and switch dragging on or off.
 */
package uk.gov.pelvalin.applib;

import uk.gov.pelvalin.lib2.location.Coordinate;

public interface MapMarker<V> {
    public interface OnClickListener<V> {
        /**
         * @param mapMarker
         * @return true if event consumed
         */
        boolean onMapMarkerClicked(MapMarker<V> mapMarker);
    }

    public interface OnDragListener<V> {
        void onMapMarkerDrag(MapMarker<V> mapMarker);
        void onMapMarkerDragEnd(MapMarker<V> mapMarker);
        void onMapMarkerDragStart(MapMarker<V> mapMarker);
    }

    Coordinate getCoordinate();
    Object getImplementation();
    V getObject();
    void setOnClickListener(OnClickListener<V> listener);
    boolean isDraggable();
    void setDraggable(boolean isDraggable);
    void setOnDragListener(OnDragListener<V> onDragListener);
}
