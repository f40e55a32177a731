/*
 * Wraps a content view under a title bar. The bar is a FrameLayout that holds one bold TextView,
 * coloured with the scheme's head foreground and drawn on a gradient made from the head
 * background. The bar and the content are stacked in a vertical LinearLayout, which is returned
 * for the activity to set as its content.
 */
package uk.gov.pelvalin.hfa.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.lib.utils.Colors;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

class CustomTitleBuilder {
    /**
     * Colours are read from App.getSettings() on each call, so every layout built uses the scheme
     * current at that moment.
     */
    static LinearLayout buildCustomTitleLayout(Activity activity, View view, String title) {

        FrameLayout ll = new FrameLayout(activity);
        ll.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );

        // The vertical padding is half of the 10dp value, using integer division. For example,
        // 20px gives 20 horizontal and 10 vertical, and 15px gives 15 and 7.
        int padding = LayoutUtils.dipToPixels(activity, 10);

        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(title);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setPadding(padding, padding / 2, padding, padding / 2);

        int textColour = App.getSettings().getColourScheme().getHeadFg();
        tv.setTextColor(textColour);
        ll.addView(tv);
        ll.setBackgroundDrawable(new TitleBackgroundDrawable());

        LinearLayout ll2 = new LinearLayout(activity);
        ll2.setOrientation(LinearLayout.VERTICAL);
        // The bar is added first, so it sits above the content view in the vertical layout.
        ll2.addView(ll);
        ll2.addView(view);

        return ll2;
    }

    /**
     * A one-layer LayerDrawable holding a top-to-bottom gradient that runs from the head
     * background lightened by 0.3, through the colour itself, to the colour darkened by 0.3.
     */
    private static class TitleBackgroundDrawable extends LayerDrawable {
        public TitleBackgroundDrawable() {
            super(new Drawable[]{
                    new GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            new int[]{
                                    Colors.lighter(App.getSettings().getColourScheme().getHeadBg(), 0.3),
                                    App.getSettings().getColourScheme().getHeadBg(),
                                    Colors.darker(App.getSettings().getColourScheme().getHeadBg(), 0.3)
                            })
            });
        }
    }
}
