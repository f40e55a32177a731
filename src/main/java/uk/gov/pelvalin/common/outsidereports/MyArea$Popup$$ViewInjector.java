/*
 * Connects the icon, title and text views of MyArea.Popup's layout to its fields and sets a click
 * listener on the more button that calls onMoreButtonClick. A missing id throws an
 * IllegalStateException naming the field or method. reset nulls the three fields only.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import uk.gov.pelvalin.hfa.R;

public class MyArea$Popup$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MyArea.Popup target, Object source) {
        View view;
        view = finder.findById(source, R.id.iconImageView);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.iconImageView + "' for field 'iconImageView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.iconImageView = (ImageView) view;
        view = finder.findById(source, R.id.titleTextView);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.titleTextView + "' for field 'titleTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.titleTextView = (TextView) view;
        view = finder.findById(source, R.id.textTextView);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.textTextView + "' for field 'textTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.textTextView = (TextView) view;
        // The more button is only given a listener and is never stored, so reset leaves that
        // listener in place.
        view = finder.findById(source, R.id.moreButton);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.moreButton + "' for method 'onMoreButtonClick' was not found. If this view is optional add '@Optional' annotation.");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(
                    View p0
            ) {
                target.onMoreButtonClick();
            }
        });
    }

    public static void reset(MyArea.Popup target) {
        target.iconImageView = null;
        target.titleTextView = null;
        target.textTextView = null;
    }
}
