/*
 * Binds the three children of a ReportListItem (imageView, text1 and text2) into its
 * package-private fields in that order, and reset nulls all three.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;

public class ReportListItem$$ViewInjector {
  /**
   * Each id is looked up on source through the finder. The first missing one throws
   * IllegalStateException, so fields bound before it keep their views and later ones stay unset.
   */
  public static void inject(ButterKnife.Finder finder, final uk.gov.pelvalin.hfa.uibits.ReportListItem target, Object source) {
    View view;
    view = finder.findById(source, R.id.imageView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427386' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findById(source, R.id.text1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427352' for field 'text1' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.text1 = (TextView) view;
    view = finder.findById(source, R.id.text2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427402' for field 'text2' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.text2 = (TextView) view;
  }

  /**
   * Afterwards the target's getters return null until inject runs again.
   */
  public static void reset(uk.gov.pelvalin.hfa.uibits.ReportListItem target) {
    target.imageView = null;
    target.text1 = null;
    target.text2 = null;
  }
}
