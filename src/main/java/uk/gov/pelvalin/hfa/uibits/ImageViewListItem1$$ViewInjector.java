/*
 * Binds the image and text children of an ImageViewListItem1 into its fields, failing with an
 * IllegalStateException when either view is missing, while reset clears both.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;

public class ImageViewListItem1$$ViewInjector {
  /**
   * Views are found in order on source through the finder; if text1 is missing, imageView stays
   * assigned while textView stays unset.
   */
  public static void inject(ButterKnife.Finder finder, final uk.gov.pelvalin.hfa.uibits.ImageViewListItem1 target, Object source) {
    View view;
    view = finder.findById(source, R.id.image1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427351' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findById(source, R.id.text1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427352' for field 'textView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.textView = (TextView) view;
  }

  public static void reset(uk.gov.pelvalin.hfa.uibits.ImageViewListItem1 target) {
    target.imageView = null;
    target.textView = null;
  }
}
