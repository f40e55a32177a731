/*
 * Colour helpers that lighten or darken a colour in HSV space, and build rectangle PaintDrawables
 * filled with a vertical gradient between such shades. Each drawable's shader is made in a
 * ShaderFactory, so it is rebuilt from the captured arguments whenever the drawable is resized.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.utils.Colors;

public class ColorUtils {

    /**
     * Scales the HSV value down by the fraction range and keeps hue and saturation. Value 0.8 with
     * range 0.25 loses 0.2 and becomes 0.6; range 0 keeps the colour, and range 1 gives black.
     * HSVToColor returns an opaque colour, so any input alpha is lost.
     */
    public static int darker(int color, float range) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float vDelta = (hsv[2] * range);
        float paramValue = hsv[2] - vDelta;
        float[] newHsv = {  hsv[0], hsv[1], paramValue };
        return Color.HSVToColor(newHsv);
    }

    /**
     * Moves the HSV value toward 1 by the fraction range of the remaining gap. Value 0.6 with
     * range 0.5 gains 0.2 and becomes 0.8; the result is opaque, as in darker.
     */
    public static int brighter(int color, float range) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float vDelta = ((1 - hsv[2]) * range);
        float paramValue = hsv[2] + vDelta;
        float[] newHsv = {  hsv[0], hsv[1], paramValue };
        return Color.HSVToColor(newHsv);
    }

    public static PaintDrawable createTextureBackgroundDrawable(final int color,
            final float range, final View parent) {
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                    // The top edge gets the brightened shade and the bottom edge the darkened one,
                    // spanning the height passed to resize.
                    LinearGradient gradient = new LinearGradient(0, 0, 0, height,
                                    new int[] { brighter(color, range), darker(color, range) }, new float[] {
                                                    0, 1 }, Shader.TileMode.CLAMP);
                    Bitmap bitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.tex_squares_large);
                    BitmapShader bs = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    // In ComposeShader the second shader is the source, so with SRC_OVER the tiled
                    // texture is drawn over the gradient. The bitmap is decoded again on every
                    // resize.
                    return new ComposeShader(gradient, bs, PorterDuff.Mode.SRC_OVER);
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        return p;
    }
    public static PaintDrawable createGradientBackgroundDrawable(final int color,
            final float range, final View parent) {
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                    return new LinearGradient(0, 0, 0, height,
                                    new int[] { brighter(color, range), darker(color, range) }, new float[] {
                                                    0, 1 }, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        return p;
    }

    public static PaintDrawable createGradientDrawable(final View v, final int color,
            final double lighterCoeff, final double darkerCoeff) {
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                int color1 = Colors.lighter(color, lighterCoeff);
                int color2 = Colors.darker(color, darkerCoeff);
                // Uses the view's current height, not the height argument of resize, and takes
                // both end colours from the library Colors helpers rather than this class's
                // methods.
                return new LinearGradient(0.0F, 0.0F, 0.0F,
                                v.getHeight(), new int[] { color1, color2 },
                                new float[] { 0.0F, 1.0F }, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        return p;
    }
}
