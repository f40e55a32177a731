/*
 * Wraps one MapView for a fragment and hands out its map, once ready, through a promise. onCreate
 * builds the view and asks for the map asynchronously. The ready callback resolves the shared
 * DeferredObject with a MapWrapperV2, and every caller of getMapWrapper receives that same
 * wrapper. The other overrides pass each fragment lifecycle event on to the view, so onCreate must
 * run before any of them.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import uk.gov.pelvalin.applib.MapWrapper;
import uk.gov.pelvalin.applib.MapWrapperV2;
import uk.gov.pelvalin.lib.app.BaseFragment;

/**
 * Base of the map screens. Holds one MapView for the whole life of the (retained) fragment and
 * forwards the fragment's lifecycle to it. Subclasses add getMapWrapper's view to their own
 * container and remove it again in onDestroyView, as the view is reused by the next one.
 */
public abstract class BaseMapFragment extends BaseFragment {

    /**
     * Set in onCreate and never replaced; every lifecycle forward below dereferences it, so it is
     * non-null from onCreate on.
     */
    private MapView mapView;

    /**
     * Resolved exactly once, from the map-ready callback, because a DeferredObject can be resolved
     * only once.
     */
    private final DeferredObject<MapWrapper, Void, Void> mapWrapper = new DeferredObject<MapWrapper, Void, Void>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view outlives the activity of a retained fragment, so it is given the application
        // context rather than the activity.
        mapView = new MapView(getActivity().getApplicationContext());
        // The view gets onCreate before getMapAsync and before any other forward, in the same
        // order as the fragment's own lifecycle.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapWrapper.resolve(new MapWrapperV2(mapView, googleMap));
            }
        });
    }

    /**
     * Resolves, once the map is ready, with the same wrapper every time. Callbacks added after
     * that run at once.
     */
    public Promise<MapWrapper, Void, Void> getMapWrapper() {
        return mapWrapper.promise();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause and destroy reach the view before the fragment's super call, the reverse of resume
        // and create, so the view stops before the fragment does.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
