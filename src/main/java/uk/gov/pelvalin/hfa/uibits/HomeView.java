/*
 * A scrolling home screen whose single child, InnerView, receives the button list, the title and
 * the colour scheme passed straight through.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.widget.ScrollView;

import java.util.List;

import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class HomeView extends ScrollView {

    private InnerView innerView;

    public HomeView(Context context) {
        super(context);
        // Fill viewport stretches the inner view to at least the visible height when its content
        // is shorter.
        setFillViewport(true);
        innerView = new InnerView(context);
        innerView.setBackgroundColor(0xFFFF00FF);
        innerView.setLayoutParams(LayoutUtils.FPFP);
        addView(innerView);
    }

    public void setButtons(List<HomeButton> buttons) {
        innerView.setButtons(buttons);
    }

    public void updateColors(ColourScheme theme) {
        setBackgroundColor(theme.getHomeBg());
        innerView.updateColors(theme);
    }

    public void setTitle(String title) {
        innerView.setTitle(title, null, 0);
    }
}
