/*
 * Wraps a Google Maps MapView in a FrameLayout stack and passes the host's resume, pause, save and
 * destroy calls on to it. onCreateView must run first: it builds the map, asks for the GoogleMap
 * asynchronously, and stacks a hidden ImageView and a transparent FrameLayout over the map.
 * onResume then shows the map and hides the image.
 */
package uk.gov.pelvalin.lib2.map;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Vanilla android new map
 */
public class MapViewHelperV2 implements MapViewHelper {

    private Activity parentActivity;

    private MapView mapView;
    private GoogleMap mGoogleMap;
    private ImageView imageView;
    private FrameLayout dummyLayout;
    private FrameLayout frameLayout;

    public MapViewHelperV2(Activity parentActivity) {
        this.parentActivity=parentActivity;
    }

    @Override
    public Version getVersion() {
        return Version.V2;
    }

    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public GoogleMap getMap(){
      return mGoogleMap;
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        mapView = new MapView(parentActivity);
        // MapView needs onCreate with the saved bundle before its other lifecycle methods are
        // called.
        mapView.onCreate(savedInstanceState);

        // Load up the map
        mapView.setVisibility(View.GONE);
        // mGoogleMap stays null until this callback fires, so getMap can return null right after
        // onCreateView.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mGoogleMap = map;
            }
        });

        imageView = new ImageView(parentActivity);
        imageView.setVisibility(View.GONE);

        // This is a transparent view laid over the map
        dummyLayout = new FrameLayout(parentActivity);
        dummyLayout.setBackgroundColor(Color.TRANSPARENT);


        frameLayout = new FrameLayout(parentActivity);
        mapView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FrameLayout draws later children on top, so the order map, image, overlay puts the
        // transparent overlay above both.
        frameLayout.addView(mapView);

        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(imageView);

        dummyLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(dummyLayout);

        frameLayout.requestTransparentRegion(mapView);


        return frameLayout;
    }

    @Override
    public void onResume() {
        // Uses mapView without a null check, so onCreateView must have run before the first
        // resume.
        mapView.onResume();
        imageView.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the map bundle
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run even if onCreateView never created the map.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
