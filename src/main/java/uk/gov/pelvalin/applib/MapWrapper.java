/*
 * Declares the map operations the app uses without tying them to a map library: camera centre and
 * zoom, screen-to-map conversion, and adding markers that carry an app object.
 */
package uk.gov.pelvalin.applib;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import uk.gov.pelvalin.lib2.location.Coordinate;

public interface MapWrapper {
    Coordinate getMapCenter();
    View getView();
    void invalidate();
    Coordinate pixelToCoordinate(int x, int y);
    <V> MapMarker<V> addMapMarker(BitmapDrawable drawable, V object, Coordinate coord);
    void setBuiltInZoomControls(boolean b);
    void setZoom(int zoom);
    void setCenter(Coordinate coordinate);
    void clearOverlays();
}
