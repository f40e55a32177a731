/*
 * A header that shows either a large centred title or a logo image filling the frame. setTitle
 * chooses which one is visible. onMeasure shrinks the title's text size so the wrapped title fits
 * the height it was first measured at.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.gov.pelvalin.lib.ui.AsyncImageView;
import uk.gov.pelvalin.lib.ui.FrameLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class HeaderView extends FrameLayout {

    private AsyncImageView logoView;
    private TextView titleView;

    public HeaderView(Context context) {
        super(context);
        logoView = new AsyncImageView(context);
        FrameLayoutParamsGenerator.FPFP()
            .setBottomMargin(LayoutUtils.dipToPixels(context, 4))
            .apply(logoView)
            ;
        addView(logoView);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        titleView.setGravity(Gravity.CENTER);
        FrameLayoutParamsGenerator.FPFP()
            .setMargins(LayoutUtils.tenDip(context), LayoutUtils.tenDip(context),
                            LayoutUtils.tenDip(context), LayoutUtils.tenDip(context))
            .setGravity(Gravity.CENTER)
            .apply(titleView)
            ;
        addView(titleView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int originalWidth = titleView.getMeasuredWidth();
        int originalHeight = titleView.getMeasuredHeight();
        // shrink the title text until it fits the originally measured height
        for(int i = 40; i > 12; i--) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, i);
            // A zero spec means unspecified height, so the title reports the full height its
            // wrapped text needs at the fixed original width.
            titleView.measure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), 0);
            int height = titleView.getMeasuredHeight();
            // If no size fits, the loop ends with the text at 13 dip.
            if(height <= originalHeight)
                break;
        }
    }

    /**
     * The text title shows only when there is no URL and resourceId is 0. Otherwise the logo
     * shows, loaded from logoUrl when it is non-null, and from the drawable resource only when it
     * is null.
     */
    public void setTitle(String title, String logoUrl, int resourceId) {
        if(logoUrl == null && resourceId == 0) {
            titleView.setVisibility(VISIBLE);
            logoView.setVisibility(GONE);
            titleView.setText(title);
        }
        else {
            titleView.setVisibility(GONE);
            logoView.setVisibility(VISIBLE);
            if(logoUrl != null) {
                logoView.load(logoUrl);
            }
            else {
                logoView.getImageView().setImageDrawable(getResources().getDrawable(resourceId));
            }
        }
    }

    /**
     * bg colours the whole header; fg reaches only the text title, not the logo.
     */
    public void setColor(int bg, int fg) {
        setBackgroundColor(bg);
        titleView.setTextColor(fg);
    }
}
