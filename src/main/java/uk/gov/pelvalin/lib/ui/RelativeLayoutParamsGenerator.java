/*
 * Builds RelativeLayout.LayoutParams through chained calls. A static factory starts from a
 * LayoutUtils size preset or from given sizes, then margins, positioning rules and alignWithParent
 * are set on one held instance that apply or build hands out.
 */
package uk.gov.pelvalin.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class RelativeLayoutParamsGenerator {
	/**
	 * build and apply both return this same object, so later setter calls also reach a view that
	 * already holds it.
	 */
	private RelativeLayout.LayoutParams lp;

	public static RelativeLayoutParamsGenerator WCWC() {
		return new RelativeLayoutParamsGenerator(LayoutUtils.WCWC);
	}

	public static RelativeLayoutParamsGenerator FPWC() {
		return new RelativeLayoutParamsGenerator(LayoutUtils.FPWC);
	}

	public static RelativeLayoutParamsGenerator WCFP() {
		return new RelativeLayoutParamsGenerator(LayoutUtils.WCFP);
	}

	public static RelativeLayoutParamsGenerator FPFP() {
		return new RelativeLayoutParamsGenerator(LayoutUtils.FPFP);
	}

	public static RelativeLayoutParamsGenerator params(int w, int h) {
		return new RelativeLayoutParamsGenerator(new ViewGroup.LayoutParams(w, h));
	}

	public static RelativeLayoutParamsGenerator params(ViewGroup.LayoutParams lp) {
		return new RelativeLayoutParamsGenerator(lp);
	}

	public <T extends View> T apply(T v) {
		v.setLayoutParams(lp);
		return v;
	}

	public RelativeLayout.LayoutParams build() {
		return lp;
	}

	public RelativeLayoutParamsGenerator setMargins(int left, int top, int right, int bottom) {
		lp.setMargins(left, top, right, bottom);
		return this;
	}

	public RelativeLayoutParamsGenerator setLeftMargin(int margin) {
		lp.leftMargin = margin;
		return this;
	}

	public RelativeLayoutParamsGenerator setTopMargin(int margin) {
		lp.topMargin = margin;
		return this;
	}

	public RelativeLayoutParamsGenerator setRightMargin(int margin) {
		lp.rightMargin = margin;
		return this;
	}

	public RelativeLayoutParamsGenerator setBottomMargin(int margin) {
		lp.bottomMargin = margin;
		return this;
	}

	/**
	 * Adds a rule that takes no anchor, such as aligning to a parent edge. RelativeLayout stores
	 * it as true.
	 */
	public RelativeLayoutParamsGenerator addRule(int rule) {
		lp.addRule(rule);
		return this;
	}

	/**
	 * The anchor is the id of a sibling view that this rule positions against.
	 */
	public RelativeLayoutParamsGenerator addRule(int rule, int anchor) {
		lp.addRule(rule, anchor);
		return this;
	}

	/**
	 * When true and the anchor view is gone, RelativeLayout aligns against the parent instead.
	 */
	public RelativeLayoutParamsGenerator setAlignWithParent(boolean ag) {
		lp.alignWithParent = ag;
		return this;
	}

	/**
	 * The copy keeps the shared presets unchanged and gives the rules and margins a place to live.
	 */
	private RelativeLayoutParamsGenerator(ViewGroup.LayoutParams lp) {
		this.lp = new RelativeLayout.LayoutParams(lp);
	}
}
