/*
 * Connects the views of a MyArea layout to that fragment's fields and click handlers. inject looks
 * up each id with finder.findById on source, casts the view to the field's type, stores it, and
 * for buttons sets a listener that calls the matching no-argument method on target. A missing id
 * stops binding at once with an IllegalStateException that names the field or method. reset clears
 * only the field references, so it belongs after the views are no longer used, and inject must run
 * again before the fields are read.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;

public class MyArea$$ViewInjector {
    /**
     * The one local view variable is reused for every lookup. Because each check throws as soon as
     * an id is absent, fields bound earlier in the method stay set when a later id is missing.
     */
    public static void inject(ButterKnife.Finder finder, final MyArea target, Object source) {
        View view;
        view = finder.findById(source, R.id.listView);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.listView + "' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast relies on the layout giving this id a ListView; any other type fails here with
        // a ClassCastException rather than the state exception above.
        target.listView = (ListView) view;
        view = finder.findById(source, R.id.newReportButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.newReportButton + "' for field 'newReportButton' and method 'newReportButtonClicked' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.newReportButton = (Button) view;
        // The listener ignores the clicked view p0 and calls a no-argument handler on the captured
        // target, so one handler is tied to exactly one button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.newReportButtonClicked();
            }
        });
        view = finder.findById(source, R.id.searchEditText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.searchEditText + "' for field 'searchEditText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.searchEditText = (EditText) view;
        view = finder.findById(source, R.id.showSearchButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.showSearchButton + "' for field 'showSearchButton' and method 'onShowSearchButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.showSearchButton = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onShowSearchButtonClick();
            }
        });
        view = finder.findById(source, R.id.mapViewButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.mapViewButton + "' for field 'mapViewButton' and method 'switchToMapView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mapViewButton = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.switchToMapView();
            }
        });
        view = finder.findById(source, R.id.listViewButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.listViewButton + "' for field 'listViewButton' and method 'switchToListView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.listViewButton = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.switchToListView();
            }
        });
        view = finder.findById(source, R.id.currentLocationButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.currentLocationButton + "' for field 'currentLocationButton' and method 'onCurrentLocationButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.currentLocationButton = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onCurrentLocationButtonClick();
            }
        });
        view = finder.findById(source, R.id.homeLocationButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.homeLocationButton + "' for field 'homeLocationButton' and method 'onHomeLocationButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.homeLocationButton = (ImageButton) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onHomeLocationButtonClick();
            }
        });
        // The id search_plate is bound to the field searchLayout. It is stored as a plain View
        // with no cast, so the layout may use any view type for it.
        view = finder.findById(source, R.id.search_plate);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.search_plate + "' for field 'searchLayout' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.searchLayout = view;
        view = finder.findById(source, R.id.mapContainer);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.mapContainer + "' for field 'mapContainer' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mapContainer = (ViewGroup) view;
        // The filter, refresh and search buttons get click listeners but no field, so reset has
        // nothing to clear for them.
        view = finder.findById(source, R.id.filterButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.filterButton + "' for method 'onFilterButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onFilterButtonClick();
            }
        });
        view = finder.findById(source, R.id.refreshButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.refreshButton + "' for method 'onRefreshButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onRefreshButtonClick();
            }
        });
        view = finder.findById(source, R.id.searchButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.searchButton + "' for method 'onSearchButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onSearchButtonClick();
            }
        });
    }

    /**
     * Sets the ten bound fields to null. Listeners set by inject stay on their views and still
     * hold target.
     */
    public static void reset(MyArea target) {
        target.listView = null;
        target.newReportButton = null;
        target.searchEditText = null;
        target.showSearchButton = null;
        target.mapViewButton = null;
        target.listViewButton = null;
        target.currentLocationButton = null;
        target.homeLocationButton = null;
        target.searchLayout = null;
        target.mapContainer = null;
    }
}
