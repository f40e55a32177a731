/*
 * Implements MapWrapper on top of a Google Maps MapView and its GoogleMap. addMapMarker lazily
 * installs one click dispatcher and one drag dispatcher on the map, and each returned MapMarkerV2
 * registers its own callbacks into those shared dispatchers. When the map reports a click or drag
 * on a Marker, the dispatcher scans its registrations for the MapMarker wrapping that Marker and
 * forwards the event with it. clearOverlays removes all markers and detaches both dispatchers, so
 * the next addMapMarker starts fresh ones.
 */
package uk.gov.pelvalin.applib;

import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.gov.pelvalin.lib2.location.Coordinate;

public class MapWrapperV2 implements MapWrapper {

    private final MapView mMapView;
    private final GoogleMap mGoogleMap;

    /**
     * Created on the first addMapMarker after construction or after clearOverlays; null means none
     * is installed on the map.
     */
    private GoogleMapOnMarkerClickListenerImpl onMarkerClickListener;
    private GoogleMapOnMarkerDragListenerImpl onMarkerDragListener;

    public MapWrapperV2(MapView mapView, GoogleMap googleMap) {
        this.mMapView = mapView;
        this.mGoogleMap = googleMap;
    }

    @Override
    public View getView() {
        return mMapView;
    }

    @Override
    public void setBuiltInZoomControls(boolean b) {
        mGoogleMap.getUiSettings().setZoomControlsEnabled(b);
    }

    @Override
    public void setZoom(int zoom) {
        // zoomTo takes a float, so the int zoom level is widened; moveCamera jumps to it without
        // animation.
        CameraUpdate cu = CameraUpdateFactory.zoomTo(zoom);
        mGoogleMap.moveCamera(cu);
    }

    @Override
    public void setCenter(Coordinate coordinate) {
        CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
        if (mGoogleMap != null) {
            mGoogleMap.moveCamera(cu);
        }
    }

    @Override
    public void clearOverlays() {
        // The dispatchers are dropped along with the markers. MapMarker objects returned before
        // this call still hold the old dispatchers, which the map no longer calls.
        mGoogleMap.clear();
        onMarkerClickListener = null;
        mGoogleMap.setOnMarkerClickListener(null);
        onMarkerDragListener = null;
        mGoogleMap.setOnMarkerDragListener(null);
    }

    @Override
    public void invalidate() {
    }

    @Override
    public Coordinate getMapCenter() {
        CameraPosition cp = mGoogleMap.getCameraPosition();
        LatLng ll = cp.target;
        Coordinate result = new Coordinate(ll.latitude, ll.longitude);
        return result;
    }


    @Override
    public Coordinate pixelToCoordinate(int x, int y) {
        // x and y are pixel positions on the map view, converted with the projection of the camera
        // at the time of the call.
        LatLng ll = mGoogleMap.getProjection().fromScreenLocation(new Point(x, y));
        return new Coordinate(ll.latitude, ll.longitude);
    }

    @Override
    public <V> MapMarker<V> addMapMarker(BitmapDrawable drawable, V object, Coordinate coord) {
        // Both dispatchers are shared by every marker on this map, so each is created and
        // installed only once until clearOverlays resets them.
        if (onMarkerClickListener == null) {
            onMarkerClickListener = new GoogleMapOnMarkerClickListenerImpl();
            mGoogleMap.setOnMarkerClickListener(onMarkerClickListener);
        }
        if (onMarkerDragListener == null) {
            onMarkerDragListener = new GoogleMapOnMarkerDragListenerImpl();
            mGoogleMap.setOnMarkerDragListener(onMarkerDragListener);
        }
        MarkerOptions markerOptions = new MarkerOptions();
        // Anchor (0.5, 1) places the bottom centre of the icon on the coordinate, so a pin-shaped
        // image points at the spot.
        markerOptions.anchor( 0.5f,1.f);
        markerOptions.position(new LatLng(coord.getLatitude(), coord.getLongitude()));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawable.getBitmap()));
        Marker marker = mGoogleMap.addMarker(markerOptions);
        // The wrapper gets the same dispatcher instances the map calls, so its setOnClickListener
        // and setOnDragListener register where events arrive.
        MapMarkerV2 mapMarkerV2 = new MapMarkerV2(object, marker,onMarkerClickListener,onMarkerDragListener);
        return mapMarkerV2;
    }

    /**
     * Routes the map-wide marker click callback to the listener registered for the clicked marker.
     */
    static class GoogleMapOnMarkerClickListenerImpl implements GoogleMap.OnMarkerClickListener {

        /**
         * Keys are compared with equals. MapMarkerV2 does not override it, so each wrapper
         * instance is its own key, and putting a listener again for it replaces the old one.
         */
        private Map<MapMarker,MapMarker.OnClickListener> listenerMap = new HashMap<MapMarker, MapMarker.OnClickListener>();

        <V> void addListener(MapMarker<V> mapMarker, MapMarker.OnClickListener<V> listener) {
            listenerMap.put(mapMarker, listener);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            Map.Entry<MapMarker,MapMarker.OnClickListener> l = findEntry(marker);
            // Returns false when no listener is registered for the marker or when the listener
            // does not consume the event, which leaves the map to do its default handling of the
            // click.
            return l == null ? false : l.getValue().onMapMarkerClicked(l.getKey());
        }

        /**
         * Linear scan over all registrations that compares the Marker from the map with each
         * wrapper's underlying Marker. The first match wins, null means the marker has no
         * listener, and the cost grows with the number of registered markers.
         */
        private Map.Entry<MapMarker,MapMarker.OnClickListener> findEntry(Marker marker) {
            Map.Entry<MapMarker,MapMarker.OnClickListener> result = null;
            Iterator<Map.Entry<MapMarker,MapMarker.OnClickListener> > i =
                    listenerMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<MapMarker,MapMarker.OnClickListener> e = i.next();
                if (marker.equals(e.getKey().getImplementation())) {
                    result = e;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Uses the same lookup as the click dispatcher for the three drag callbacks; a drag on a
     * marker with no registered listener is ignored.
     */
    static class GoogleMapOnMarkerDragListenerImpl implements GoogleMap.OnMarkerDragListener {

        private Map<MapMarker,MapMarker.OnDragListener> listenerMap = new HashMap<MapMarker, MapMarker.OnDragListener>();

        <V> void addListener(MapMarker<V> mapMarker, MapMarker.OnDragListener<V> listener) {
            listenerMap.put(mapMarker, listener);
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            Map.Entry<MapMarker,MapMarker.OnDragListener> l = findEntry(marker);
            if (l != null) {
                l.getValue().onMapMarkerDragStart(l.getKey());
            }
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            Map.Entry<MapMarker,MapMarker.OnDragListener> l = findEntry(marker);
            if (l != null) {
                l.getValue().onMapMarkerDrag(l.getKey());
            }
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            Map.Entry<MapMarker,MapMarker.OnDragListener> l = findEntry(marker);
            if (l != null) {
                l.getValue().onMapMarkerDragEnd(l.getKey());
            }
        }

        private Map.Entry<MapMarker,MapMarker.OnDragListener> findEntry(Marker marker) {
            Map.Entry<MapMarker,MapMarker.OnDragListener> result = null;
            Iterator<Map.Entry<MapMarker,MapMarker.OnDragListener> > i =
                    listenerMap.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<MapMarker,MapMarker.OnDragListener> e = i.next();
                if (marker.equals(e.getKey().getImplementation())) {
                    result = e;
                    break;
                }
            }
            return result;
        }
    }
}
