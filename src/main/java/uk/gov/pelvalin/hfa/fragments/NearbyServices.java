/*
 * Shows microsites near the device. A coordinate comes from saved state or, failing that, from a
 * TimeoutLocationTracker started behind a progress dialog; once it is known, reloadNearbyServices
 * fetches the list for it and fills the adapter. Tapping a row opens the microsite's page in a
 * WebViewFragment. The coordinate is saved in instance state, so a recreated fragment skips
 * locating again, and the tracker is stopped when the view is destroyed.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.Row1;
import uk.gov.pelvalin.hfa.vo.Microsite;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib2.location.Coordinate;
import uk.gov.pelvalin.lib2.location.TimeoutLocationTracker;

public class NearbyServices extends BaseFragment {

    private ArrayAdapter<Microsite> adapter;
    /**
     * Null until restored or located; reloadNearbyServices dereferences it, so it must be set
     * first.
     */
    private Coordinate coordinate;
    /**
     * Only created when no coordinate was known in onCreateView and stays null otherwise, hence
     * the null check in onDestroyView.
     */
    private TimeoutLocationTracker locationTracker;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout rootView = new LinearLayout(getActivity());

        ListView listView = new AppColorsListView(getActivity());
        listView.setCacheColorHint(0);
        rootView.addView(listView);

        adapter = new ArrayAdapter<Microsite>(getActivity(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Row1 view = (Row1) convertView;

                if (view == null) {
                    view = new Row1(parent.getContext(), false);
                }

                view.getTextView().setText(getItem(position).getTitle());

                return view;
            }
        };
        listView.setAdapter(adapter);

        // A saved coordinate lets a recreated fragment load straight away without waiting for a
        // location fix.
        if (savedInstanceState != null) {
            coordinate = Coordinate.fromBundle(savedInstanceState, "coordinate");
        }

        if (coordinate != null) {
            reloadNearbyServices();
        } else {
            showProgressDialog(R.string.determining_location, new OnCancelFinishActivityListener());

            // The tracker reports either a location or a timeout, and both dismiss the progress
            // dialog first. On a fix the coordinate is stored before loading, so it is also saved
            // if the fragment is later recreated.
            locationTracker = new TimeoutLocationTracker(getActivity(), 10000, 300000, new TimeoutLocationTracker.OnLocationChangedListener() {
                @Override
                public void onLocationTimeout() {
                    dismissProgressDialog();
                    showAlertDialog(R.string.no_location).setOnCancelListener(new OnCancelPopFragmentListener());
                }

                @Override
                public void onLocationChanged(Location location) {
                    dismissProgressDialog();
                    coordinate = new Coordinate(location);

                    reloadNearbyServices();
                }
                });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Microsite microsite = adapter.getItem(i);
                // The microsite name is appended to the base URL with no separator added.
                final String url = App.getSettings().urlMicrositeBase() + microsite.getName();
                pushFragment(WebViewFragment.newInstance(url), true);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the tracker, if one was started, as the view goes away.
        if (locationTracker != null) {
            locationTracker.stop();
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (coordinate != null) coordinate.putToBundle(outState, "coordinate");

        super.onSaveInstanceState(outState);
    }

    /**
     * Requires coordinate to be set. It passes longitude before latitude to
     * WebService.nearbyServices and refills the adapter with the result, leaving it empty when the
     * result is null. Every reload uses loader id 1.
     */
    public void reloadNearbyServices() {
        startLoader(
                1,
                R.string.loading_nearby_services,
                WebService.nearbyServices(coordinate.getLongitude(), coordinate.getLatitude()),
                new OnLoaderResultListener<List<Microsite>>() {
                    @Override
                    public void onLoaderResult(Loader<List<Microsite>> loader, List<Microsite> result) {
                        adapter.clear();

                        if (result != null) {
                            for (Microsite item : result) {
                                adapter.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onLoaderError(Loader<List<Microsite>> loader, Exception error) {
                        showAlertDialog(error.getLocalizedMessage()).setOnCancelListener(new OnCancelPopFragmentListener());
                    }
                },
                new OnCancelPopFragmentListener()
        );
    }
}
