/*
 * Binds the views of an OutsideReportPinLocation to its fields and connects its click handlers,
 * using the Finder to look each id up in source. inject looks up eight ids in a fixed order. It
 * casts and stores six of them in target fields, and attaches click listeners that forward to four
 * target methods. A missing view throws IllegalStateException at once, so views later in the order
 * stay unbound. reset sets the six view fields back to null but leaves the listeners on the views.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;

@SuppressWarnings({"unchecked", "UnusedDeclaration"})
public class OutsideReportPinLocation$$ViewInjector {
  // source is only handed to finder.findById. Every lookup below takes the same view, reads it
  // back from the local view variable and casts it to the field's declared type.
  public static void inject(final ButterKnife.Finder finder, final uk.gov.pelvalin.common.outsidereports.OutsideReportPinLocation target, Object source) {
    View view;
    view = finder.findById(source, R.id.searchEditText);
    // Every view here is required. A null lookup stops injection with IllegalStateException, and
    // fields assigned before that point stay set.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427360' for field 'searchEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.searchEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.addressTextView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427407' for field 'addressTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.addressTextView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.doneButton);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427380' for field 'doneButton' and method 'onDoneButtonClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.doneButton = (android.widget.Button) view;
    // The anonymous listener captures target, so each click calls onDoneButtonClick on that
    // fragment for as long as the view keeps the listener.
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(android.view.View p0) {
            target.onDoneButtonClick();
          }
        });
    view = finder.findById(source, R.id.homeLocationButton);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427370' for field 'homeLocationButton' and method 'onHomeLocationButtonClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.homeLocationButton = (android.widget.ImageButton) view;
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(android.view.View p0) {
            target.onHomeLocationButtonClick();
          }
        });
    view = finder.findById(source, R.id.gradientView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427406' for field 'gradientView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.gradientView = view;
    view = finder.findById(source, R.id.mapContainer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427368' for field 'mapContainer' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mapContainer = (android.view.ViewGroup) view;
    // searchButton and myLocationButton are looked up only to attach listeners. No field holds
    // them, which is why reset has nothing to clear for them.
    view = finder.findById(source, R.id.searchButton);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427359' for method 'onSearchButtonClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(android.view.View p0) {
            target.onSearchButtonClick();
          }
        });
    view = finder.findById(source, R.id.myLocationButton);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427408' for method 'onMyLocationButtonClick' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
        new android.view.View.OnClickListener() {
          @Override public void onClick(android.view.View p0) {
            target.onMyLocationButtonClick();
          }
        });
  }

  // Clears only the six field references. The listeners set by inject stay on their views and
  // still refer to target.
  public static void reset(uk.gov.pelvalin.common.outsidereports.OutsideReportPinLocation target) {
    target.searchEditText = null;
    target.addressTextView = null;
    target.doneButton = null;
    target.homeLocationButton = null;
    target.gradientView = null;
    target.mapContainer = null;
  }
}
