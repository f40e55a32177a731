/*
 * Derives tints and shades of an ARGB colour by scaling the red, green and blue channels with
 * coeff.
 */
package uk.gov.pelvalin.lib.utils;

import android.graphics.Color;

/**
 * Lighter and darker shades of a colour; alpha is kept.
 */
public class Colors {

    /**
     * Moves each channel toward 255 by the fraction coeff of the gap. For example, 100 with 0.5
     * gives 177.
     */
    public static int lighter(int color, double coeff) {
        // coeff 0 returns the colour unchanged and 1 gives white; the int cast truncates, so 177.5
        // becomes 177.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * coeff),
                (int) (Color.green(color) + (255 - Color.green(color)) * coeff),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * coeff));
    }

    /**
     * Scales each channel down by the fraction coeff. For example, 200 with 0.25 gives 150.
     */
    public static int darker(int color, double coeff) {
        // coeff 0 returns the colour unchanged and 1 gives black; the int cast truncates toward
        // zero.
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * (1 - coeff)),
                (int) (Color.green(color) * (1 - coeff)),
                (int) (Color.blue(color) * (1 - coeff)));
    }
}
