package uk.gov.pelvalin.lib2.map;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * Interface for abstracting map version
 */
public interface MapViewHelper {

    public enum Version {
        V1, V2, Amazon
    }

    /**
     * Tells callers which map implementation is behind this helper.
     */
    Version getVersion();

    /**
     * Gets the view representing the map
     * @return view of map
     */
    View getView();

    /**
     * Do basic start up
     * @return the view for the Map
     */
    View onCreateView(Bundle savedInstanceState);

    void onDestroyView();

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onDestroy();

    void onStop();

    void onPause();

    /**
     * In MapViewHelperV2 this stays null until the map's async ready callback has run, so callers
     * must handle null.
     */
    GoogleMap getMap();
}
