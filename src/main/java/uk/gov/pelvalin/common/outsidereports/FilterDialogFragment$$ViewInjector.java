/*
 * Binds the three views FilterDialogFragment declares with @InjectView. inject looks up each id in
 * the source view and assigns the matching field, throwing IllegalStateException if any view is
 * absent. reset clears the fields again.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;

public class FilterDialogFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FilterDialogFragment target, Object source) {
    View view;
    // Lookups run in declaration order, so a missing listView stops binding before emptyView and
    // progressTextView are assigned.
    view = finder.findById(source, R.id.listView);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.listView + "' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.listView = (ListView) view;
    view = finder.findById(source, R.id.emptyView);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.emptyView + "' for field 'emptyView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emptyView = view;
    view = finder.findById(source, R.id.progressTextView);
    if (view == null) {
        throw new IllegalStateException("Required view with id '" + R.id.progressTextView + "' for field 'progressTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressTextView = (TextView) view;
  }

  /**
   * Setting the fields to null drops the fragment's references to the views.
   */
  public static void reset(FilterDialogFragment target) {
    target.listView = null;
    target.emptyView = null;
    target.progressTextView = null;
  }
}
