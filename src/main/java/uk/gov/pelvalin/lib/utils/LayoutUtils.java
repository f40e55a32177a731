package uk.gov.pelvalin.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;

public class LayoutUtils {
	/**
	 * FILL_PARENT has the same value as MATCH_PARENT. These instances are shared and mutable, so
	 * any change to one is seen by every view holding it.
	 */
	public static final ViewGroup.LayoutParams FPFP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	public static final ViewGroup.LayoutParams FPWC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final ViewGroup.LayoutParams WCWC = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	public static final ViewGroup.LayoutParams WCFP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Converts density independent pixels to device specific pixels.
	 *
	 * @param context Context to get resources and device specific display metrics
	 * @return An int value of pixels equivalent to the dp value
	 */
	public static int dipToPixels(Context context, int dp) {
		Resources r = context.getResources();
		// applyDimension multiplies by density. The cast truncates, so 10 dp at density 1.5 gives
		// 15 and 3 dp at 1.33 gives 3.
		int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return pixels;
	}

	/**
	 * Scales the given value by the display's scaled density
	 */
	public static int spToPixels(Activity activity, int sp) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Multiplies by scaledDensity, which includes the user's font scale. 12 at a scaledDensity
		// of 2.0 gives 24, truncated toward zero.
		float scaled = sp * metrics.scaledDensity;
		return (int)scaled;
	}

	/**
	 * This computes the actual pixels for the desired dp value
	 */
	private static Pair<Float, Float> exactDipToPixels(Activity activity, float dip) {
		// Display metrics are read again on every call, so results follow the display as it is
		// now.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float px_x = (float)((dip * metrics.xdpi)/160.0);
		float px_y = (float)((dip * metrics.ydpi)/160.0);
		return new Pair<Float, Float>(px_x, px_y);
	}

	public static float exactDipToPixelsX(Activity activity, float dip) {
		return exactDipToPixels(activity, dip).first;
	}

	public static float exactDipToPixelsY(Activity activity, float dip) {
		return exactDipToPixels(activity, dip).second;
	}

	/**
	 * This computes the pixels to dp
	 */
	private static Pair<Float, Float> exactPixelsToDip(Activity activity, float px) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dip_x = (float)((px * 160.0)/metrics.xdpi);
		float dip_y = (float)((px * 160.0)/metrics.ydpi);
		return new Pair<Float, Float>(dip_x, dip_y);
	}
	public static float exactPixelsToDipY(Activity activity, float px) {
		return exactPixelsToDip(activity, px).second;
	}

	/**
	 * Ten dp in whole pixels, for example 20 at density 2.0.
	 */
	public static int tenDip(Context context) {
		return dipToPixels(context, 10);
	}
}
