/*
 * Builds FrameLayout.LayoutParams through chained calls. A static factory starts from a
 * LayoutUtils size preset or from given sizes, the setters change margins, gravity and size on one
 * held instance, and apply or build hands that instance out.
 */
package uk.gov.pelvalin.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class FrameLayoutParamsGenerator {
	/**
	 * Kept for the builder's whole life. build and apply hand out this same object, so a setter
	 * called afterwards also changes params already given to a view.
	 */
	private FrameLayout.LayoutParams lp;

	public static FrameLayoutParamsGenerator WCWC() {
		return new FrameLayoutParamsGenerator(LayoutUtils.WCWC);
	}

	public static FrameLayoutParamsGenerator FPWC() {
		return new FrameLayoutParamsGenerator(LayoutUtils.FPWC);
	}

	public static FrameLayoutParamsGenerator WCFP() {
		return new FrameLayoutParamsGenerator(LayoutUtils.WCFP);
	}

	public static FrameLayoutParamsGenerator FPFP() {
		return new FrameLayoutParamsGenerator(LayoutUtils.FPFP);
	}

	public static FrameLayoutParamsGenerator params(int w, int h) {
		return new FrameLayoutParamsGenerator(new ViewGroup.LayoutParams(w, h));
	}

	public static FrameLayoutParamsGenerator params(ViewGroup.LayoutParams lp) {
		return new FrameLayoutParamsGenerator(lp);
	}

	/**
	 * Returns the view with its own static type, so a view can be created, given params and passed
	 * on in one expression.
	 */
	public <T extends View> T apply(T v) {
		v.setLayoutParams(lp);
		return v;
	}

	public FrameLayout.LayoutParams build() {
		return lp;
	}

	public FrameLayoutParamsGenerator setMargins(int left, int top, int right, int bottom) {
		lp.setMargins(left, top, right, bottom);
		return this;
	}

	public FrameLayoutParamsGenerator setLeftMargin(int margin) {
		lp.leftMargin = margin;
		return this;
	}

	public FrameLayoutParamsGenerator setTopMargin(int margin) {
		lp.topMargin = margin;
		return this;
	}

	public FrameLayoutParamsGenerator setRightMargin(int margin) {
		lp.rightMargin = margin;
		return this;
	}

	public FrameLayoutParamsGenerator setBottomMargin(int margin) {
		lp.bottomMargin = margin;
		return this;
	}

	public FrameLayoutParamsGenerator setGravity(int gravity) {
		lp.gravity = gravity;
		return this;
	}

	public FrameLayoutParamsGenerator setWidth(int width) {
		lp.width = width;
		return this;
	}

	public FrameLayoutParamsGenerator setHeight(int height) {
		lp.height = height;
		return this;
	}

	/**
	 * Copying into a new FrameLayout.LayoutParams keeps the shared LayoutUtils presets from being
	 * changed by the setters, and adds the margin and gravity fields that plain params lack.
	 */
	private FrameLayoutParamsGenerator(ViewGroup.LayoutParams lp) {
		this.lp = new FrameLayout.LayoutParams(lp);
	}
}
