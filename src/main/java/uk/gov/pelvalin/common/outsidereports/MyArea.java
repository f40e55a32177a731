/*
 * Shows outside reports near a chosen point, both as map markers and as list rows, and lets the
 * user switch between the two. The centre point comes from saved state, the location tracker, the
 * stored home location or a postcode geocode, and each of these ends in reloadReports. That method
 * loads report categories first, and the categories listener then loads reports around the map
 * centre, so reportTypes is already set when populateMapAndList picks icons for list rows and
 * markers. Map work waits on getMapWrapper().then until the map is ready. The nested Popup is the
 * dialog shown for a clicked marker; it carries its report as XML in its arguments.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.List;

import org.jdeferred.DoneCallback;

import uk.gov.pelvalin.applib.MapMarker;
import uk.gov.pelvalin.applib.MapWrapper;
import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.OutsideReportIcons;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.ReportListItem;
import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.PostcodeLocation;
import uk.gov.pelvalin.lib.app.BaseDialogFragment;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib.utils.SimpleXmlUtils;
import uk.gov.pelvalin.lib2.BaseApp;
import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.TimeoutLocationTracker;

public class MyArea extends BaseMapFragment {
    /**
     * ZOOM_DEFAULT applies whenever the map is centred on a restored or tracked location;
     * ZOOM_REPORT_VIEW applies only when onStart centres on one report.
     */
    private static final int ZOOM_DEFAULT = 12;
    private static final int ZOOM_REPORT_VIEW = 20;

    /**
     * Loader ids, one per request kind. Passing the same id again to startLoader or destroyLoader
     * refers to the same request.
     */
    static final int OUTSIDE_REPORT_TYPES_LOADER    = 1;
    private static final int OUTSIDE_REPORTS_LOADER = 2;
    private static final int GEOCODE_LOADER = 3;

    @InjectView(R.id.listView) ListView listView;

    @InjectView(R.id.newReportButton) Button newReportButton;

    @InjectView(R.id.searchEditText) EditText searchEditText;
    @InjectView(R.id.showSearchButton) ImageButton showSearchButton;
    @InjectView(R.id.mapViewButton) Button mapViewButton;
    @InjectView(R.id.listViewButton) Button listViewButton;

    @InjectView(R.id.currentLocationButton) ImageButton currentLocationButton;
    @InjectView(R.id.homeLocationButton) ImageButton homeLocationButton;
    @InjectView(R.id.search_plate) View searchLayout;

    @InjectView(R.id.mapContainer) ViewGroup mapContainer;

    /**
     * Set by onReportTypesListener and read by both icon lookups; it stays null until the first
     * categories load finishes.
     */
    private List<OutsideReportCategory> reportTypes;

    private TimeoutLocationTracker locationTracker;

    /**
     * The last chosen map centre. It is saved to the bundle when not null, and if it is set when
     * the view is created the location tracker is skipped.
     */
    private Coordinate coordinate;

    /**
     * Set on a list-row click or a marker click to the report being opened.
     */
    private OutsideReport currentReport;

    /**
     * Zero means no report to centre on. A nonzero value is set through setCenterOnReportOnStart,
     * used once in onStart, then reset to zero.
     */
    private int reportIdToCenterOnStart;

    /**
     * True means the map is shown and false means the list is shown; it is kept in saved state.
     */
    private boolean mapOrList = true;

    /**
     * Runs the search on the keyboard's search action or on an Enter key-down. The event can be
     * null for IME actions, so the null check comes before the event is read. Returning false
     * leaves the event unconsumed for the text view.
     */
    private TextView.OnEditorActionListener imeSearchActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if(actionId == EditorInfo.IME_ACTION_SEARCH
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                searchLayout.setVisibility(View.GONE);
                showSearchButton.setBackgroundResource(R.drawable.btn_default_normal);
                doStartGeocodeRequest();
            }
            return false;
        }
    };

    /**
     * Set by setForceReloadOnResume when the fragment is not resumed, so the reload waits until
     * onResume.
     */
    private boolean forceReloadOnResume;

    /**
     * Passes the loaded reports straight to populateMapAndList; a load error shows its message in
     * an alert.
     */
    private OnLoaderResultListener<List<OutsideReport>> reportsListener = new OnLoaderResultListener<List<OutsideReport>>() {
        @Override
        public void onLoaderResult(Loader<List<OutsideReport>> loader,
                final List<OutsideReport> result) {
            populateMapAndList(result);
        }

        @Override
        public void onLoaderError(Loader loader, Exception error) {
            showAlertDialog(error.getLocalizedMessage());
        }
    };

    /**
     * After the categories are stored, the reports load starts, so icon lookups always have
     * categories to search. Reports are requested around the map wrapper's current centre, using
     * the exclusions from settings.
     */
    private OnLoaderResultListener<List<OutsideReportCategory>> onReportTypesListener = new OnLoaderResultListener<List<OutsideReportCategory>>() {
        @Override
        public void onLoaderResult(Loader<List<OutsideReportCategory>> loader, List<OutsideReportCategory> result) {
            reportTypes = result;
            getMapWrapper().then(new DoneCallback<MapWrapper>() {
                @Override
                public void onDone(MapWrapper mapWrapper) {
                    Coordinate mapCenter = mapWrapper.getMapCenter();
                    startLoader(OUTSIDE_REPORTS_LOADER,
                            R.string.loading_outside_reports,
                            WebService.outsideReports(mapCenter.getLongitude(),
                                    mapCenter.getLatitude(),
                                    App.getSettings().getOutsideReportExcludes()),
                            reportsListener, new BaseFragment.NopOnCancelListener());
                }
            });

        }
        @Override
        public void onLoaderError(Loader loader, Exception error) {
            showAlertDialog(error.getLocalizedMessage());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields are restored only on recreation; a missing reportIdToCenterOnStart key falls
        // back to 0, meaning none.
        if (savedInstanceState != null) {
            coordinate = Coordinate.fromBundle(savedInstanceState, "coordinate");
            reportIdToCenterOnStart = savedInstanceState.getInt("reportIdToCenterOnStart", 0);
            mapOrList = savedInstanceState.getBoolean("mapOrList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_area_layout, container, false);
        // Binding must come before any of the injected fields below are touched.
        ButterKnife.inject(this, v);

        v.setBackgroundColor(App.getSettings().getColourScheme().getBg());

        // A colour of 0 makes the list background and its scroll cache hint transparent, so the
        // fragment background set above shows through.
        listView.setBackgroundColor(0);
        listView.setCacheColorHint(0);
        listView.setVisibility(View.GONE);
        // The resource id 0 is never used because getView builds the rows itself. A recycled
        // ReportListItem is reused when there is one, and the row icon comes from
        // iconResourceForReport, which needs reportTypes.
        listView.setAdapter(new ArrayAdapter<OutsideReport>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView,  ViewGroup parent) {
                ReportListItem view = (ReportListItem) convertView;
                if(view == null)
                    view = new ReportListItem(parent.getContext());
                OutsideReport report = getItem(position);

                view.getText1().setText(report.getLocationName());
                view.getText2().setText(report.getType());
                int resId = iconResourceForReport(report);
                ImageView imageView = view.getImageView();
                imageView.setImageResource(resId);

                return view;
            }
        });

        newReportButton.getBackground().setColorFilter(
                App.getSettings().getColourScheme().getControlBg(), PorterDuff.Mode.MULTIPLY);
        newReportButton.setTextColor(App.getSettings().getColourScheme().getControlFg());

        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(imeSearchActionListener);

        // A row click opens the report's detail fragment with this fragment passed in, the same
        // screen the popup's more button opens.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView,
                    View view,
                    int position,
                    long id) {
                ArrayAdapter<OutsideReport> adapter = (ArrayAdapter<OutsideReport>)listView.getAdapter();
                currentReport = adapter.getItem(position);
                OutsideReportDisplay f = OutsideReportDisplay.newInstance(currentReport, MyArea.this, 1);
                pushFragment(f, true, "Outside Report");
            }
        });

        // The home button is shown only when settings hold a home location.
        homeLocationButton.setVisibility(App.getSettings().getMyLocation()!=null ? View.VISIBLE : View.GONE);

        // List mode is restored before the map is ready; switchToListView hides the map view
        // later, once the wrapper resolves.
        if(!mapOrList) switchToListView();

        // When the map is ready, its view is added to the container. A restored coordinate centres
        // the map and reloads without destroying the reports loader; with no coordinate the device
        // location is looked up instead.
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(final MapWrapper mapWrapper) {
                mapContainer.addView(mapWrapper.getView(), LayoutUtils.FPFP);
                if(coordinate != null) {
                    mapWrapper.setCenter(coordinate);
                    mapWrapper.setZoom(ZOOM_DEFAULT);
                    reloadReports(false);
                } else {
                    startLocationTracker();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the reload runs once. Passing null empties the list and the
        // map before the forced reload.
        if(forceReloadOnResume) {
            forceReloadOnResume = false;
            populateMapAndList(null);
            reloadReports(true);
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no coordinate nothing is written, so onCreate leaves it null and onCreateView
        // starts the location tracker.
        if (coordinate != null) {
            coordinate.putToBundle(outState, "coordinate");
        }
        outState.putInt("reportIdToCenterOnStart", reportIdToCenterOnStart);
        // Written now from mapOrList, as the callback below runs only once the map is ready.
        outState.putBoolean("mapOrList", mapOrList);
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(MapWrapper mapWrapper) {
                // The map view may be null
                if(mapWrapper.getView() != null) {
                    // With the map ready, the saved mode comes from the map view's visibility.
                    outState.putBoolean("mapOrList", mapWrapper.getView().getVisibility() == View.VISIBLE);
                }
            }
        });
    }


    /**
     * Reloads at once when resumed; otherwise onResume does it through forceReloadOnResume.
     */
    public void setForceReloadOnResume() {
        if(isResumed()) {
            populateMapAndList(null);
            reloadReports(true);
        } else {
            forceReloadOnResume = true;
        }
    }

    @OnClick(R.id.homeLocationButton)
    void onHomeLocationButtonClick() {
        // The coordinate is rebuilt from the stored home location's lat and lon. The map is
        // centred on it and reloaded with force, while the zoom level is left as it is.
        if (App.getSettings().getMyLocation() != null) {
            coordinate = new Coordinate(App.getSettings().getMyLocation().getLat(),
                    App.getSettings().getMyLocation().getLon());
            getMapWrapper().then(new DoneCallback<MapWrapper>() {
                @Override
                public void onDone(MapWrapper mapWrapper) {
                    mapWrapper.setCenter(coordinate);
                    reloadReports(true);
                }
            });
        }
    }

    @OnClick(R.id.currentLocationButton)
    void onCurrentLocationButtonClick() {
        startLocationTracker();
    }

    @OnClick(R.id.filterButton)
    void onFilterButtonClick() {
        FilterDialogFragment fdf = FilterDialogFragment.newInstance();
        fdf.setTargetFragment(this, 0);
        pushFragment(fdf, true);
    }

    @OnClick(R.id.refreshButton)
    void onRefreshButtonClick() {
        reloadReports(true);
    }

    /**
     * The show-search button's pressed or normal background follows the search panel's visibility,
     * so the two change together.
     */
    @OnClick(R.id.showSearchButton)
    void onShowSearchButtonClick() {
        if (searchLayout.getVisibility() != View.GONE) {
            searchLayout.setVisibility(View.GONE);
            showSearchButton.setBackgroundResource(R.drawable.btn_default_normal);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            showSearchButton.setBackgroundResource(R.drawable.btn_default_pressed);
        }
    }

    @OnClick(R.id.searchButton)
    void onSearchButtonClick() {
        // Empty text only shows an alert, and no geocode request is started.
        if (TextUtils.isEmpty(searchEditText.getText())) {
            showAlertDialog(R.string.location_name_empty);
        } else {
            // Hide the keyboard when pressing the search button
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            // set the show-search button to normal
            showSearchButton.setBackgroundResource(R.drawable.btn_default_normal);
            searchLayout.setVisibility(View.GONE);
            doStartGeocodeRequest();
        }
    }

    @OnClick(R.id.newReportButton)
    void newReportButtonClicked() {
        OutsideReportCategories f = OutsideReportCategories.newInstance();
        pushFragment(f, true);
    }

    private void startLocationTracker() {
        // Cancelling this progress dialog finishes the activity, not just the lookup.
        showProgressDialog(R.string.determining_location,
                new BaseFragment.OnCancelFinishActivityListener());
        // An earlier tracker still looking is stopped, as only the newest one is kept.
        if (locationTracker != null) {
            locationTracker.stop();
        }
        locationTracker = new TimeoutLocationTracker(getActivity(), 20000L, 180000L,
                new TimeoutLocationTracker.OnLocationChangedListener() {
            @Override
            public void onLocationTimeout() {
                // On timeout the coordinate and map stay as they were and only an alert is shown.
                dismissProgressDialog();
                showAlertDialog(R.string.no_location2);
            }

            @Override
            public void onLocationChanged(final Location location) {
                dismissProgressDialog();
                // A null location only dismisses the dialog.
                if(location != null) {
                    coordinate = new Coordinate(location);
                    getMapWrapper().then(new DoneCallback<MapWrapper>() {
                        @Override
                        public void onDone(MapWrapper mapWrapper) {
                            // Centres on the tracked location at the default zoom and reloads with
                            // force, so reports from the old area are dropped.
                            mapWrapper.setCenter(new Coordinate(location));
                            mapWrapper.setZoom(ZOOM_DEFAULT);
                            reloadReports(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * With force, the existing reports loader is destroyed first so that a fresh request is made.
     * Every call starts the categories loader, whose listener then starts the reports loader, so
     * each reload fetches the categories again.
     */
    private void reloadReports(boolean force) {
        if(force) destroyLoader(OUTSIDE_REPORTS_LOADER, true);

        startLoader(OUTSIDE_REPORT_TYPES_LOADER,
                R.string.loading_report_categories,
                    WebService.outsideReportTypes(), onReportTypesListener, new BaseFragment.NopOnCancelListener());
    }

    /**
     * Waits for the map, then refills the list adapter and replaces all markers. Null clears both
     * and stops. A report whose icon resolves to 0 is logged and gets no marker but keeps its list
     * row; for example, 5 reports with one unknown type give 5 rows and 4 markers.
     */
    private void populateMapAndList(final List<OutsideReport> reports) {
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(MapWrapper mapWrapper) {
                ArrayAdapter<OutsideReport> adapter =
                        (ArrayAdapter<OutsideReport>)listView.getAdapter();
                adapter.clear();

                if(reports != null) {
                    for(OutsideReport report : reports) {
                        adapter.add(report);
                    }
                }

                adapter.notifyDataSetChanged();

                mapWrapper.clearOverlays();

                if(reports == null) {
                    mapWrapper.invalidate();
                    return;
                }

                for(OutsideReport report : reports) {
                    int resId = iconResourceForReport(report);
                    if(resId == 0) {
                        BaseApp.logError("couldn't find icon for report id=" + report.getReportId());
                        continue;
                    }
                    BitmapDrawable marker = (BitmapDrawable) getResources().getDrawable(resId);

                    // A marker click stores the marker's report, looks up the menu-sized icon and
                    // shows the Popup with this fragment as its target.
                    MapMarker.OnClickListener<OutsideReport> onClickListener = new MapMarker.OnClickListener<OutsideReport>() {
                        @Override
                        public boolean onMapMarkerClicked(MapMarker<OutsideReport> mapMarker) {
                            currentReport = mapMarker.getObject();

                            int resId = menuIconResourceForReport(currentReport);

                            Popup popup = Popup.newInstance(currentReport, resId, MyArea.this);
                            pushFragment(popup, true);
                            return true;
                        }
                    };

                    // This local shadows the coordinate field, so placing markers never moves the
                    // saved centre.
                    Coordinate coordinate = new Coordinate(report.getLat(), report.getLon());
                    MapMarker<OutsideReport> overlay = mapWrapper.addMapMarker(marker, report, coordinate);
                    overlay.setOnClickListener(onClickListener);
                }
                mapWrapper.invalidate();
            }
        });
    }

    private void doStartGeocodeRequest() {
        // The search text is sent as a postcode through a single-use loader. A null result shows
        // an alert; otherwise the WGS84 latitude and longitude become the new centre, and the map
        // is re-centred and reloaded with force at its current zoom.
        String postcode = searchEditText.getText().toString();
        startSingleUseLoader(GEOCODE_LOADER, R.string.loading_geocode_postcode,
                WebService.geocodeLocation(postcode),
                new OnLoaderResultListener<PostcodeLocation>() {
                    @Override
                    public void onLoaderResult(Loader<PostcodeLocation> loader, PostcodeLocation result) {
                        if (result == null) {
                            showAlertDialog(R.string.error_nopostcode);
                        } else {
                            // We have a postcode, so use it to populate the reports
                            // near the postcode here :
                            coordinate = new Coordinate(result.coordinateLatWGS84,
                                    result.coordinateLongWGS84);
                            getMapWrapper().then(new DoneCallback<MapWrapper>() {
                                @Override
                                public void onDone(MapWrapper mapWrapper) {
                                    mapWrapper.setCenter(coordinate);
                                    reloadReports(true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoaderError(Loader<PostcodeLocation> loader, Exception error) {
                        showAlertDialog(error.getLocalizedMessage());
                    }
                }, new BaseFragment.NopOnCancelListener());
    }

    /**
     * Scans reportTypes for the first category whose name equals the report's type exactly, and
     * returns that category's map icon from its image prefix. It returns 0 when no name matches.
     */
    private int iconResourceForReport(OutsideReport report) {
        String type = report.getType();
        for (OutsideReportCategory reportType : reportTypes) {
            if (reportType.getName().equals(type)) {
                String prefix = reportType.getImagePrefix();
                OutsideReportIcons icon = OutsideReportIcons.getInstance(prefix);
                return icon.getMapIcon();
            }
        }
        return 0;
    }

    /**
     * Works like iconResourceForReport but returns the menu icon, which the marker popup uses.
     */
    private int menuIconResourceForReport(OutsideReport report) {
        String type = report.getType();
        for (OutsideReportCategory reportType : reportTypes) {
            if (reportType.getName().equals(type)) {
                String prefix = reportType.getImagePrefix();
                OutsideReportIcons icon = OutsideReportIcons.getInstance(prefix);
                return icon.getMenuIcon();
            }
        }
        return 0;
    }

    /**
     * The button for the active mode is disabled and the other is enabled. The location buttons
     * return, with home only when a home location is set, and the map view is shown once the map
     * is ready.
     */
    @OnClick(R.id.mapViewButton)
    void switchToMapView() {
        mapOrList = true;
        listView.setVisibility(View.GONE);
        listViewButton.setEnabled(true);
        mapViewButton.setEnabled(false);
        currentLocationButton.setVisibility(View.VISIBLE);
        homeLocationButton.setVisibility(
                App.getSettings().getMyLocation() == null ? View.GONE : View.VISIBLE);
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(MapWrapper mapWrapper) {
                mapWrapper.getView().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mirrors switchToMapView: both location buttons are hidden and the map view is hidden once
     * the map is ready.
     */
    @OnClick(R.id.listViewButton)
    void switchToListView() {
        mapOrList = false;
        listView.setVisibility(View.VISIBLE);
        listViewButton.setEnabled(false);
        mapViewButton.setEnabled(true);
        currentLocationButton.setVisibility(View.GONE);
        homeLocationButton.setVisibility(View.GONE);
        getMapWrapper().then(new DoneCallback<MapWrapper>() {
            @Override
            public void onDone(MapWrapper mapWrapper) {
                mapWrapper.getView().setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (locationTracker != null) {
            locationTracker.stop();
        }
        if (mapContainer != null) {
            mapContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    /**
     * Only records the id; onStart acts on it.
     */
    public void setCenterOnReportOnStart(final int reportId) {
        reportIdToCenterOnStart = reportId;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once the map is ready, the map mode is shown and the list adapter's current reports are
        // searched for the id. A match centres the map at ZOOM_REPORT_VIEW. The id is reset to 0
        // whether or not it was found, so the centring is tried only once.
        if(reportIdToCenterOnStart != 0) {
            getMapWrapper().then(new DoneCallback<MapWrapper>() {
                @Override
                public void onDone(MapWrapper mapWrapper) {
                    switchToMapView();
                    ArrayAdapter<OutsideReport> adapter =
                            (ArrayAdapter<OutsideReport>)listView.getAdapter();
                    for(int i=0; i<adapter.getCount(); i++) {
                        OutsideReport report = adapter.getItem(i);
                        if(report.getReportId() == reportIdToCenterOnStart) {
                            coordinate = new Coordinate(report.getLat(), report.getLon());
                            mapWrapper.setCenter(coordinate);
                            mapWrapper.setZoom(ZOOM_REPORT_VIEW);
                            break;
                        }
                    }
                    reportIdToCenterOnStart = 0;
                }
            });
        }
        ((AppActivity) getActivity()).trackView(R.string.ga_screen_outside_report_myarea);
    }

    public static MyArea newInstance() {
        return new MyArea();
    }

    //
    // static pop-up fragment shown when a map marker is clicked
    //

    public static class Popup extends BaseDialogFragment {

        /**
         * Argument keys for the report XML and the icon resource id set in newInstance.
         */
        private static final String REPORT_XML = "REPORT_XML";
        private static final String RES_ID = "RES_ID";

        /**
         * Decoded from the arguments in onCreate, so it is rebuilt whenever the dialog is
         * recreated.
         */
        private OutsideReport report;

        @InjectView(R.id.iconImageView) ImageView iconImageView;
        @InjectView(R.id.titleTextView) TextView titleTextView;
        @InjectView(R.id.textTextView) TextView textTextView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Parses the XML string that newInstance stored, turning it back into a report object.
            report = SimpleXmlUtils.fromXML(OutsideReport.class, getArguments().getString(REPORT_XML));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.pin_popup_dialog, container, false);
            ButterKnife.inject(this, v);

            Bundle args = getArguments();

            // The icon is the menu icon chosen by MyArea. The title is the report type, and the
            // text is the localised prefix followed by the report id, for example prefix then a
            // space then 42.
            iconImageView.setImageResource(args.getInt(RES_ID));
            titleTextView.setText(report.getType());

            String text = getString(R.string.report_id_prefix)+" "+Integer.toString(report.getReportId());

            textTextView.setText(text);

            // The dialog shows no title bar and closes when the user touches outside it.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);

            return v;
        }

        @OnClick(R.id.moreButton)
        void onMoreButtonClick() {
            popFragment();
            OutsideReportDisplay f = OutsideReportDisplay.newInstance(report, getTargetFragment(), 1);
            pushFragment(f, true, "Outside Report");
        }


        /**
         * The report is stored as XML next to the icon id in the arguments, and the MyArea is set
         * as the target fragment for the more button.
         */
        public static Popup newInstance(OutsideReport report, int iconResId, MyArea targetFragment) {
            Popup f = new Popup();

            String reportXml = SimpleXmlUtils.toXML(report);
            Bundle args = Collections.bundleWithKeysAndValues(REPORT_XML, reportXml, RES_ID, iconResId);
            f.setArguments(args);
            f.setTargetFragment(targetFragment, 0);

            return f;
        }
    }
}
