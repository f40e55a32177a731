/*
 * A home-screen tile: a rounded square image with a label below and a number badge at its
 * top-right corner. The image starts as a filled rounded rectangle. Once a picture arrives from
 * setDrawable or a URL load, it becomes a three-layer stack: the fill, the picture, and a rounded
 * border on top. URL loads go through the shared ImageLoader and, on error, retry through the app
 * handler's retrier runnable. That runnable is cancelled when a drawable is set, a new URL is
 * given or the view is detached.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.ui.RelativeLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

@SuppressLint("ViewConstructor")
public class HomeButton extends RelativeLayout {

    private static final boolean DEBUG = false;

    private ImageView button;
    private TextView textView;
    private Drawable layer1;
    private Drawable layer2;
    private String url;
    /**
     * Counts doLoad calls on this view across every URL given, and caps retries after errors.
     */
    private int retries;
    private Badge badge;

    /**
     * Posted to the app handler after a failed load. A single shared instance lets removeCallbacks
     * remove any pending retry.
     */
    private Runnable retrier = new Runnable() {
        @Override
        public void run() {
            doLoad();
        }
    };

    /**
     * Fills the rounded shape with the scheme's home button background colour; it draws no
     * outline.
     */
    private static class BackgroundDrawable extends ShapeDrawable {

        private final Paint fillPaint;
        private final Paint strokePaint;
        private int strokeWidth;

        public BackgroundDrawable(int cornerRadius, int strokeWidth, int width, int height) {
            Log.d(getClass().getName(), "BackgroundDrawable(int cornerRadius, int strokeWidth, int width, int height)");
            RoundRectShape rs = new RoundRectShape(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius }, null, new float[] {
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius });
            setShape(rs);
            this.strokeWidth = strokeWidth;
            fillPaint = new Paint(getPaint());
            fillPaint.setColor(App.getSettings().getColourScheme().getHomeBtnBg());
            strokePaint = new Paint(getPaint());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(App.getSettings().getColourScheme().getHomeBtnBrd());
            setIntrinsicWidth(width);
            setIntrinsicHeight(height);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            Log.d(getClass().getName(), "onDraw");
            int width = getBounds().width();
            int height = getBounds().height();
            shape.resize(width, height);
            Matrix matrix = new Matrix();
            // Maps the full bounds onto bounds inset by half the stroke width on every side, so
            // the path lines up with the one in ForegroundDrawable, whose stroke is centred on it.
            // With a 4 dip stroke at density 2, the stroke is 8 px and the inset 4 px, so a 244 px
            // square is drawn into 4..240.
            matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(strokeWidth / 2, strokeWidth / 2, width
                            - strokeWidth / 2, height - strokeWidth / 2), Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
            shape.draw(canvas, fillPaint);
        }
    }

    /**
     * Draws only the rounded outline, in the scheme's home button border colour, as the top layer
     * above the picture.
     */
    private static class ForegroundDrawable extends ShapeDrawable {

        private final Paint fillPaint;
        private final Paint strokePaint;
        private int strokeWidth;

        public ForegroundDrawable(int cornerRadius, int strokeWidth, int width, int height) {
            Log.d(getClass().getName(), "ForegroundDrawable(int cornerRadius, int strokeWidth, int width, int height)");
            RoundRectShape rs = new RoundRectShape(new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius }, null, new float[] {
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius });
            setShape(rs);
            this.strokeWidth = strokeWidth;
            fillPaint = new Paint(getPaint());
            fillPaint.setColor(App.getSettings().getColourScheme().getHomeBtnBg());
            strokePaint = new Paint(getPaint());
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(App.getSettings().getColourScheme().getHomeBtnBrd());
            setIntrinsicWidth(width);
            setIntrinsicHeight(height);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
            Log.d(getClass().getName(), "onDraw(Shape shape, Canvas canvas, Paint paint)");
            int width = getBounds().width();
            int height = getBounds().height();
            shape.resize(width, height);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, width, height), new RectF(strokeWidth / 2, strokeWidth / 2, width
                            - strokeWidth / 2, height - strokeWidth / 2), Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
            // Half of the stroke lies inside the inset path and half outside it, so the border
            // stays within the drawable's bounds.
            shape.draw(canvas, strokePaint);
        }
    }

    public HomeButton(Context context) {
        super(context);
        Log.d(getClass().getName(), "HomeButton(Context context)");
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        // Corner radius, stroke and the 122 dip square are converted to pixels once. The square's
        // width is also the cap that doLoad uses for loaded bitmaps.
        int cornerRadius = LayoutUtils.dipToPixels(context, 10);
        int strokeWidth = LayoutUtils.dipToPixels(context, 4);
        int width = LayoutUtils.dipToPixels(context, 122);
        int height = LayoutUtils.dipToPixels(context, 122);
        layer1 = new BackgroundDrawable(cornerRadius, strokeWidth, width, height);
        layer2 = new ForegroundDrawable(cornerRadius, strokeWidth, width, height);

        button = new ImageView(context);
        // Until a picture is set, only the plain background layer shows.
        button.setImageDrawable(layer1);
        button.setMaxWidth(width);
        LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LayoutUtils.WCWC);
        button.setLayoutParams(lpButton);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            button.setAdjustViewBounds(true);
        }
        ll.addView(button);

        textView = new TextView(context);
        textView.setTextColor(App.getSettings().getColourScheme().getHomeFg());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setMaxWidth(width);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LinearLayout.LayoutParams lpTextView = new LinearLayout.LayoutParams(LayoutUtils.FPWC);
        textView.setLayoutParams(lpTextView);
        ll.addView(textView);

        RelativeLayout.LayoutParams llLp = new RelativeLayout.LayoutParams(LayoutUtils.WCWC);
        // The top margin ends at 20 dip and the right margin at 22 dip, because the following line
        // overwrites the right one.
        llLp.topMargin = llLp.rightMargin = LayoutUtils.dipToPixels(context, 20);
        llLp.rightMargin = LayoutUtils.dipToPixels(context, 22);
        ll.setLayoutParams(llLp);

        addView(ll);

        badge = new Badge(context);
        // The 40 dip badge sits 5 dip from the top-right corner. The tile keeps 20 and 22 dip
        // margins, so the badge overlaps the tile's corner.
        RelativeLayoutParamsGenerator.params(
                        LayoutUtils.dipToPixels(context, 40),
                        LayoutUtils.dipToPixels(context, 40))
            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            .addRule(RelativeLayout.ALIGN_PARENT_TOP)
            .setRightMargin(LayoutUtils.dipToPixels(context, 5))
            .setTopMargin(LayoutUtils.dipToPixels(context, 5))
            .apply(badge)
            ;
        addView(badge);
        updateBadgeValue(null);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /**
     * Hides with INVISIBLE, so an empty badge keeps its space in the layout; null and empty
     * strings both hide it.
     */
    public void updateBadgeValue(String string) {
        Log.d(getClass().getName(), "updateBadgeValue");
        badge.updateBadgeValue(string, View.INVISIBLE);
    }

    private static class Badge extends RelativeLayout {

        private ImageView image;
        private TextView textView;

        public Badge(Context context) {
            super(context);
            Log.d(getClass().getName(), "Badge(Context)");
            setGravity(Gravity.CENTER);
            image = new ImageView(context);
            image.setImageResource(R.drawable.icon_badge);
            addView(image);
            textView = new TextView(context);
            textView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutUtils.FPFP));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtils.dipToPixels(context, 20));
            textView.setTextColor(App.getSettings().getColourScheme().getHomeFg());
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            addView(textView);
        }

        public void updateBadgeValue(String value, int visibilityForHide) {
            Log.d(getClass().getName(), "updateBadgeValue");
            // TextUtils.isEmpty is true for null and for an empty string; the text is then
            // cleared, with null turned into an empty string.
            if (TextUtils.isEmpty(value)) {
                setVisibility(visibilityForHide);
                textView.setText((value == null) ? "" : value);
            } else {
                setVisibility(VISIBLE);
                textView.setText(value);
            }
        }
    };

    public void setDrawable(Drawable drawable) {
        Log.d(getClass().getName(), "setDrawable");
        // LayerDrawable draws in array order: background fill, then the picture, then the border
        // on top.
        final Drawable[] layers = { layer1, drawable, layer2 };
        // Posting to the button's queue replaces the image on the UI thread in a later pass of its
        // message queue, whatever thread calls this.
        button.post(new Runnable() {
            @Override
            public void run() {
                Log.d(getClass().getName(), "button.getVisibility():" + button.getVisibility());
                button.setImageDrawable(new LayerDrawable(layers));
            }
        });
        // A picture has arrived, so any retry still waiting is cancelled.
        App.getApp().getHandler().removeCallbacks(retrier);
    }

    public void setDrawableUrl(String url) {
        Log.d(getClass().getName(), "setDrawableUrl(" + url + ")");
        // A null URL is only logged; the stored URL and any pending retry are left unchanged.
        if (url == null) {
            BaseApp.logError("url = null");
        } else {
            this.url = url;
            // Cancelling first drops a retry still queued from an earlier failure, so it does not
            // start a second load of the stored URL.
            App.getApp().getHandler().removeCallbacks(retrier);
            doLoad();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(getClass().getName(), "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Stops a queued retry from loading after the tile has left the window.
        App.getApp().getHandler().removeCallbacks(retrier);
    }

    private void doLoad() {
        Log.d(getClass().getName(), "doLoad");
        retries++;
        ImageLoader.getLoader().load(url, new ImageLoader.OnImageLoadedListener() {

            @Override
            public void imageLoaded(Bitmap bitmap) {
                Log.d(getClass().getName(), "imageLoaded: " + bitmap.getByteCount() + " bytes");
                int w = layer1.getIntrinsicWidth();
                // Bitmaps wider than the tile are scaled to a w by w square, so the aspect ratio
                // is not kept. With w at 244 px, a 500 by 300 image becomes 244 by 244. Narrower
                // bitmaps are used as they are.
                if (bitmap.getWidth() > w) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, w, true);
                }
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                setDrawable(drawable);
            }

            @Override
            public void error(Exception error) {
                BaseApp.logError("Error loading image from " + url + " :\n"
                                + (error != null ? error.getLocalizedMessage() : "null error") + ", " + retries
                                + "retries");
                // retries already counts this attempt, so when it starts at 0 the URL is tried at
                // most five times, 500 ms apart. After the fifth failure only the final error is
                // logged.
                if (retries < 5) {
                    App.getApp().getHandler().postDelayed(retrier, 500);
                } else {
                    BaseApp.logError("Failed to load image from " + url + " :\n"
                                    + (error != null ? error.getLocalizedMessage() : "null error"));
                }
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        Log.d(getClass().getName(), "setOnClickListener");
        // Clicks on the image or the badge are passed on with the whole HomeButton as the source
        // view. The label and the margins get no listener from this method.
        OnClickListener wrapper = new OnClickListener() {

            @Override
            public void onClick(View v) {
                l.onClick(HomeButton.this);
            }
        };
        button.setOnClickListener(wrapper);
        badge.setOnClickListener(wrapper);
    }
}
