/*
 * Fragment screen where the user pins a location on a map before going on to the outside report
 * form. The map arrives asynchronously through getMapWrapper, so every map step runs inside a
 * DoneCallback. On a fresh start the screen tracks the device location and lets one tap drop the
 * pin. Postcode search, the home button, the my-location button and dragging the pin then move it.
 * setOrUpdateMarker is the only method that creates the marker; it records markerCoordinate and
 * starts reverse geocoding, which fills addressTextView and locationName. mapCentre,
 * markerCoordinate and locationName are kept across recreation through the saved-state bundle, and
 * Done passes the pin's coordinate and locationName to OutsideReportForm.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import org.jdeferred.DoneCallback;

import uk.gov.pelvalin.applib.MapMarker;
import uk.gov.pelvalin.applib.MapWrapper;
import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.AsyncGeocoder;
import uk.gov.pelvalin.hfa.OutsideReportIcons;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ColorUtils;
import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.TimeoutLocationTracker;

public class OutsideReportPinLocation extends BaseMapFragment {

    /**
     * These fields are filled by ButterKnife.inject in onCreateView and are only valid between
     * that call and the view being destroyed.
     */
    @InjectView(R.id.searchEditText)
    EditText searchEditText;
    @InjectView(R.id.addressTextView)
    TextView addressTextView;
    @InjectView(R.id.doneButton)
    Button doneButton;
    @InjectView(R.id.homeLocationButton)
    ImageButton homeLocationButton;
    @InjectView(R.id.gradientView)
    View gradientView;
    @InjectView(R.id.mapContainer)
    ViewGroup mapContainer;

    /**
     * Created by startLocationTracker and stopped in onDestroyView.
     */
    private TimeoutLocationTracker locationTracker;
    /**
     * Decoded lazily from the "category" XML argument by getCategory; use that method rather than
     * reading the field directly.
     */
    private OutsideReportCategory category;

    /**
     * Where the map was last centred. When it is non-null as the view is built, the map is
     * recentred there and location tracking is skipped.
     */
    private Coordinate mapCentre;
    /**
     * Stays null until setOrUpdateMarker's map callback first runs; onDoneButtonClick refuses to
     * go on while it is null.
     */
    private MapMarker<Object> marker;
    private Coordinate markerCoordinate;
    /**
     * Latest reverse-geocoded address. It may be null, and it is passed as-is to the report form.
     */
    private String locationName;
    private static final int GEOCODE_LOADER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the three values written in onSaveInstanceState; the keys here must match the
        // ones used there.
        if (savedInstanceState != null) {
            mapCentre = Coordinate
                    .fromBundle(savedInstanceState, "mapCentre");
            markerCoordinate = Coordinate.fromBundle(savedInstanceState,
                    "markerCoordinate");
            locationName = savedInstanceState.getString("locationName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.set_pin_layout, container, false);
        // Must run before any injected field is touched below, or those fields are still null.
        ButterKnife.inject(this, view);

        ColourScheme colourScheme = App.getSettings().getColourScheme();

        view.setBackgroundColor(colourScheme.getBg());

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        boolean handled = false;
                        // Accepts the keyboard's search action or a hardware Enter key-down, and
                        // both run the same path as the search button.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (event.getAction() == KeyEvent.ACTION_DOWN && event
                                .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                            onSearchButtonClick();
                            handled = true;
                        }
                        return handled;
                    }
                });

        // MULTIPLY tints the existing button background with the scheme's control colour instead
        // of replacing the drawable.
        doneButton.getBackground().setColorFilter(
                colourScheme.getControlBg(), PorterDuff.Mode.MULTIPLY);
        doneButton.setTextColor(colourScheme.getControlFg());

        // onHomeLocationButtonClick reads getMyLocation, so the button is shown only when a home
        // location is set in settings.
        homeLocationButton.setVisibility(App.getSettings()
                .getMyLocation() == null ? View.GONE : View.VISIBLE);

        // Backs gradientView with a gradient built from the header background colour, and colours
        // the address text in the matching header foreground.
        gradientView.setBackgroundDrawable(ColorUtils
                .createGradientDrawable(gradientView,
                        colourScheme.getHeadBg(), 0.35, 0.35));
        addressTextView.setTextColor(colourScheme.getHeadFg());

        // Runs once the map is ready. The map view is added to mapContainer here and removed again
        // in onDestroyView.
        getMapWrapper().then(new DoneCallback<MapWrapper>() {

            @Override
            public void onDone(final MapWrapper mapWrapper) {
                mapContainer.addView(mapWrapper.getView(),
                        LayoutUtils.FPFP);
                mapWrapper.setBuiltInZoomControls(true);
                mapWrapper.setZoom(16);

                // A non-null mapCentre (restored from state) just recentres the map. Otherwise
                // one-tap placement is enabled and location tracking starts, so the pin comes from
                // whichever happens first.
                if (mapCentre != null) {
                    mapWrapper.setCenter(mapCentre);
                } else {
                    allowPlacingMarkerByTapping();

                    showProgressDialog(R.string.determining_location,
                            new OnCancelFinishActivityListener());
                    startLocationTracker();
                }

                // Redrawing a restored marker also reverse-geocodes it again, which refreshes the
                // address text.
                if (markerCoordinate != null) {
                    setOrUpdateMarker(markerCoordinate);
                }
            }
        });

        return view;
    }

    /**
     * Lets the first touch on the map drop the marker. The listener then removes itself, so later
     * touches reach the map normally, and returning false never consumes the event.
     */
    private void allowPlacingMarkerByTapping() {
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(final MapWrapper mapWrapper) {
                mapWrapper.getView().setOnTouchListener(
                        new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v,
                                                   MotionEvent event) {
                                // Converts the touch's pixel position on the map view to a map
                                // coordinate.
                                Coordinate c = mapWrapper.pixelToCoordinate(
                                        (int) event.getX(),
                                        (int) event.getY());
                                setOrUpdateMarker(c);
                                disallowPlacingMarkerByTapping();
                                return false;
                            }
                        });
            }
        });
    }

    private void disallowPlacingMarkerByTapping() {
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(MapWrapper mapWrapper) {
                mapWrapper.getView().setOnTouchListener(null);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_location);
    }

    /**
     * mapCentre and markerCoordinate are written only when set, while locationName is stored even
     * when null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("locationName", locationName);
        if (mapCentre != null) {
            mapCentre.putToBundle(outState, "mapCentre");
        }
        if (markerCoordinate != null) {
            markerCoordinate.putToBundle(outState, "markerCoordinate");
        }
    }

    @Override
    public void onDestroyView() {
        // Stops location updates before the view goes away, and detaches the map view from the old
        // container.
        if (locationTracker != null) {
            locationTracker.stop();
        }
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    @OnClick(R.id.searchButton)
    void onSearchButtonClick() {
        // An empty field only shows an alert. Otherwise the soft keyboard is hidden before the
        // postcode lookup starts.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            showAlertDialog(R.string.location_name_empty);
        } else {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            startGeocodeRequest();
        }
    }

    @OnClick(R.id.homeLocationButton)
    void onHomeLocationButtonClick() {
        // Centres on the saved home location and pins the marker there. It reads getMyLocation
        // without a null check, relying on the button being hidden when it is unset.
        mapCentre = new Coordinate(App.getSettings().getMyLocation()
                .getLat(), App.getSettings().getMyLocation().getLon());
        getMapWrapper().then(new DoneCallback<MapWrapper>() {

            @Override
            public void onDone(MapWrapper mapWrapper) {
                mapWrapper.setCenter(mapCentre);
                setOrUpdateMarker(mapCentre);
            }
        });
    }

    @OnClick(R.id.myLocationButton)
    void onMyLocationButtonClick() {
        startLocationTracker();
    }

    @OnClick(R.id.doneButton)
    void onDoneButtonClick() {
        // marker is null until a location fix, tap, search or home click has reached
        // setOrUpdateMarker and its map callback has run.
        if (marker == null) {
            showAlertDialog(R.string.location_needed_to_proceed);
        } else {

            Coordinate coordinate = marker.getCoordinate();
            // The coordinate is passed longitude first, then latitude. The marker's own coordinate
            // is used, so a drag since placement is included.
            OutsideReportForm f = OutsideReportForm.newInstance(getCategory(),
                    coordinate.getLongitude(),
                    coordinate.getLatitude(), locationName);
            pushFragment(f, true, null);
        }
    }

    /**
     * Builds the pin icon from the category's image prefix. On the map it clears all overlays
     * first, so only one pin is ever shown, then adds a draggable marker at c. When a drag ends,
     * markerCoordinate is updated and the address looked up again for the new spot.
     */
    private void setOrUpdateMarker(final Coordinate c) {
        String prefix = getCategory().getImagePrefix();
        final OutsideReportIcons icon = OutsideReportIcons
                .getInstance(prefix);

        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(MapWrapper mapWrapper) {
                BitmapDrawable mapIcon = (BitmapDrawable) getActivity()
                        .getResources().getDrawable(icon.getMapIcon());
                mapWrapper.clearOverlays();
                marker = mapWrapper.addMapMarker(mapIcon, null, c);
                markerCoordinate = c;
                marker.setDraggable(true);
                marker.setOnDragListener(new MapMarker.OnDragListener<Object>() {
                    @Override
                    public void onMapMarkerDragStart(MapMarker<Object> marker) {
                    }

                    @Override
                    public void onMapMarkerDrag(MapMarker<Object> marker) {

                    }

                    @Override
                    public void onMapMarkerDragEnd(MapMarker<Object> marker) {
                        markerCoordinate = marker.getCoordinate();
                        startReverseGeocoder(markerCoordinate);
                    }
                });
                // Looks up the address for the new position right away rather than waiting for a
                // drag.
                startReverseGeocoder(c);
            }
        });

    }

    /**
     * The AsyncGeocoder is created and not stored, so its result arrives only through this
     * listener. A null location clears the address text and sets locationName to null.
     */
    private void startReverseGeocoder(Coordinate c) {
        new AsyncGeocoder(c, new AsyncGeocoder.OnGeocodeLocationListener() {

            @Override
            public void onGeocodeLocation(Coordinate c, String location) {
                addressTextView.setText(location != null ? location
                        : "");
                locationName = location;
            }
        });
    }

    public static OutsideReportPinLocation newInstance(OutsideReportCategory category) {
        OutsideReportPinLocation result = new OutsideReportPinLocation();
        // Stores the category as XML under "category", the key getCategory reads back.
        Bundle b = Collections.bundleWithKeysAndValues("category", SimpleXmlUtils.toXML(category));
        result.setArguments(b);
        return result;
    }

    /**
     * Shows the progress dialog before the tracker is created, so a result can only arrive while
     * the dialog is up.
     */
    private void startLocationTracker() {
        showProgressDialog(R.string.determining_location,
                new BaseFragment.OnCancelFinishActivityListener());

        locationTracker = new TimeoutLocationTracker(getActivity(),
                20000L, 180000L,
                new TimeoutLocationTracker.OnLocationChangedListener() {

                    // On timeout the dialog is closed and a no-location alert is shown; any
                    // existing pin is left where it was.
                    @Override
                    public void onLocationTimeout() {
                        dismissProgressDialog();
                        showAlertDialog(R.string.no_location);
                    }

                    @Override
                    public void onLocationChanged(final Location location) {
                        dismissProgressDialog();
                        // A null location only closes the dialog. Otherwise the map is centred on
                        // the fix and the marker is placed there, and tap placement is turned off
                        // because a pin now exists.
                        if (location != null) {

                            getMapWrapper().then(
                                    new DoneCallback<MapWrapper>() {

                                        @Override
                                        public void onDone(MapWrapper mapWrapper) {
                                            mapCentre = new Coordinate(
                                                    location);
                                            mapWrapper
                                                    .setCenter(mapCentre);
                                            setOrUpdateMarker(mapCentre);
                                            disallowPlacingMarkerByTapping();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Sends the search text unchanged as a postcode to WebService.geocodeLocation through a
     * single-use loader with id GEOCODE_LOADER.
     */
    private void startGeocodeRequest() {

        String postcode = searchEditText.getText().toString();
        OnLoaderResultListener<PostcodeLocation> onLoaderResultListener = new OnLoaderResultListener<PostcodeLocation>() {
            @Override
            public void onLoaderResult(final Loader<PostcodeLocation> loader, final PostcodeLocation result) {
                // A null result shows the no-postcode alert and leaves the map and pin unchanged.
                if (result == null) {
                    showAlertDialog(R.string.error_nopostcode);
                } else {
                    getMapWrapper().then(
                            new DoneCallback<MapWrapper>() {

                                @Override
                                public void onDone(MapWrapper mapWrapper) {
                                    // The result's WGS84 latitude and longitude become the new
                                    // centre and the pin position.
                                    mapCentre = new Coordinate(
                                            result.coordinateLatWGS84,
                                            result.coordinateLongWGS84);
                                    setOrUpdateMarker(mapCentre);
                                    mapWrapper
                                            .setCenter(mapCentre);
                                }
                            });
                }
            }

            @Override
            public void onLoaderError(Loader<PostcodeLocation> loader, Exception error) {
                // Shows the exception's localized message directly in an alert.
                showAlertDialog(error.getLocalizedMessage());
            }
        };

        startSingleUseLoader(GEOCODE_LOADER, R.string.loading_geocode_postcode, WebService.geocodeLocation(postcode),
                onLoaderResultListener, new BaseFragment.NopOnCancelListener());
    }

    /**
     * Parses the argument on first use and caches the result, so later calls return the same
     * object.
     */
    private OutsideReportCategory getCategory() {
        if (category == null) {
            category = SimpleXmlUtils.fromXML(OutsideReportCategory.class, getArguments().getString("category"));
        }
        return category;
    }

}
