/*
 * Connects an OutsideReportDisplay to the views of its inflated layout. inject looks up each
 * required id through the finder in the source view and throws IllegalStateException as soon as
 * one is missing. Each view it finds is cast to the field's type and stored, and the image and the
 * show-on-map button get click listeners that call back into the fragment. reset clears the stored
 * view fields again. OutsideReportDisplay.onCreateView reaches inject through ButterKnife.inject
 * after inflating its layout, so every lookup runs against that layout.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

// Generated code from Butter Knife. Do not modify!
@SuppressWarnings("unused")
public class OutsideReportDisplay$$ViewInjector {
    /**
     * Lookups run in a fixed order and stop at the first missing id, so fields looked up before it
     * may already be set when the exception is thrown.
     */
    public static void inject(ButterKnife.Finder finder, final OutsideReportDisplay target, Object source) {
        View view;
        view = finder.findById(source, R.id.title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427385' for field 'title' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if the layout gives this id to a view that is not a
        // TextView.
        target.title = (TextView) view;
        view = finder.findById(source, R.id.locationText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427390' for field 'locationText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.locationText = (TextView) view;
        view = finder.findById(source, R.id.latText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427392' for field 'latText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.latText = (TextView) view;
        view = finder.findById(source, R.id.lonText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427394' for field 'lonText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.lonText = (TextView) view;
        view = finder.findById(source, R.id.commentText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427396' for field 'commentText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.commentText = (TextView) view;
        view = finder.findById(source, R.id.receivedText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427398' for field 'receivedText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.receivedText = (TextView) view;
        // This one view is both stored in imageView and made clickable, so a tap on the thumbnail
        // reaches onImageViewClick.
        view = finder.findById(source, R.id.imageView);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427386' for field 'imageView' and method 'onImageViewClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.imageView = (AsyncImageView) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onImageViewClick();
                    }
                });
        // The map button is not kept in any field. Only its listener refers to it, which is why
        // reset has nothing to clear for it.
        view = finder.findById(source, R.id.showOnMapButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131427401' for method 'onShowOnMapButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.onShowOnMapButtonClick();
                    }
                });
    }

    /**
     * Only the field references are cleared here; the click listeners set by inject stay on their
     * views.
     */
    public static void reset(OutsideReportDisplay target) {
        target.title = null;
        target.locationText = null;
        target.latText = null;
        target.lonText = null;
        target.commentText = null;
        target.receivedText = null;
        target.imageView = null;
    }
}
