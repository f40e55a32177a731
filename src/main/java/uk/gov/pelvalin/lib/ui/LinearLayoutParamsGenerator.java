/*
 * Builds LinearLayout.LayoutParams through chained calls. A static factory starts from a
 * LayoutUtils size preset or from given sizes, the setters change margins, weight, gravity and
 * size on one held instance, and apply or build hands that instance out.
 */
package uk.gov.pelvalin.lib.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

public class LinearLayoutParamsGenerator {
	/**
	 * build and apply both return this one object, so changing it after handing it out also
	 * changes what the view already holds.
	 */
	private LinearLayout.LayoutParams lp;

	public static LinearLayoutParamsGenerator WCWC() {
		return new LinearLayoutParamsGenerator(LayoutUtils.WCWC);
	}

	public static LinearLayoutParamsGenerator FPWC() {
		return new LinearLayoutParamsGenerator(LayoutUtils.FPWC);
	}

	public static LinearLayoutParamsGenerator WCFP() {
		return new LinearLayoutParamsGenerator(LayoutUtils.WCFP);
	}

	public static LinearLayoutParamsGenerator FPFP() {
		return new LinearLayoutParamsGenerator(LayoutUtils.FPFP);
	}

	public static LinearLayoutParamsGenerator params(int w, int h) {
		return new LinearLayoutParamsGenerator(new ViewGroup.LayoutParams(w, h));
	}

	public static LinearLayoutParamsGenerator params(ViewGroup.LayoutParams lp) {
		return new LinearLayoutParamsGenerator(lp);
	}

	public <T extends View> T apply(T v) {
		v.setLayoutParams(lp);
		return v;
	}

	public LinearLayout.LayoutParams build() {
		return lp;
	}

	public LinearLayoutParamsGenerator setMargins(int left, int top, int right, int bottom) {
		lp.setMargins(left, top, right, bottom);
		return this;
	}

	public LinearLayoutParamsGenerator setLeftMargin(int margin) {
		lp.leftMargin = margin;
		return this;
	}

	public LinearLayoutParamsGenerator setTopMargin(int margin) {
		lp.topMargin = margin;
		return this;
	}

	public LinearLayoutParamsGenerator setRightMargin(int margin) {
		lp.rightMargin = margin;
		return this;
	}

	public LinearLayoutParamsGenerator setBottomMargin(int margin) {
		lp.bottomMargin = margin;
		return this;
	}

	/**
	 * The int is stored in LinearLayout's float weight field. Two children with weight 1 split the
	 * parent's leftover space equally, and a child with weight 0 takes only its own size.
	 */
	public LinearLayoutParamsGenerator setWeight(int weight) {
		lp.weight = weight;
		return this;
	}

	public LinearLayoutParamsGenerator setGravity(int gravity) {
		lp.gravity = gravity;
		return this;
	}

	public LinearLayoutParamsGenerator setWidth(int width) {
		lp.width = width;
		return this;
	}

	public LinearLayoutParamsGenerator setHeight(int height) {
		lp.height = height;
		return this;
	}

	/**
	 * The copy keeps the shared LayoutUtils presets unchanged by later setters and adds the
	 * margin, weight and gravity fields.
	 */
	private LinearLayoutParamsGenerator(ViewGroup.LayoutParams lp) {
		this.lp = new LinearLayout.LayoutParams(lp);
	}
}
