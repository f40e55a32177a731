/*
 * A ListView that replaces its row dividers with a solid bar in the colour scheme's list-separator
 * colour, one dip high. All three constructors call the same setup after the superclass
 * constructor has run.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class AppColorsListView extends ListView {

    public AppColorsListView(Context context) {
        super(context);
        commonInit(context);
    }

    public AppColorsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public AppColorsListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {
        // In the layout editor preview the app settings are never read, and the default divider
        // stays.
        if (!isInEditMode()) {
            setDivider(new ColorDrawable(App.getSettings().getColourScheme().getListSep()));
            setDividerHeight(LayoutUtils.dipToPixels(context, 1));
        }
    }
}
