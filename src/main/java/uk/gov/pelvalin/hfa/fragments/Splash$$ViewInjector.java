/*
 * Binds the Splash fragment's logo, aboutText and clickToEnter fields to views found by id in a
 * source, and clears those fields again.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

public class Splash$$ViewInjector {
  /**
   * Looks the views up one at a time, casting each to its field's type, and throws
   * IllegalStateException at the first one that is missing; any fields assigned before that point
   * stay set.
   */
  public static void inject(ButterKnife.Finder finder, final uk.gov.pelvalin.hfa.fragments.Splash target, Object source) {
    View view;
    view = finder.findById(source, R.id.logo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427411' for field 'logo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.logo = (AsyncImageView) view;
    view = finder.findById(source, R.id.aboutText);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427412' for field 'aboutText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.aboutText = (TextView) view;
    view = finder.findById(source, R.id.clickToEnterText);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427413' for field 'clickToEnter' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.clickToEnter = (TextView) view;
  }

  /**
   * Nulls all three fields, dropping the fragment's references to the views.
   */
  public static void reset(uk.gov.pelvalin.hfa.fragments.Splash target) {
    target.logo = null;
    target.aboutText = null;
    target.clickToEnter = null;
  }
}
