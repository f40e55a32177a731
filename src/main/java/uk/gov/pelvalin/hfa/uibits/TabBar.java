/*
 * Horizontal bar holding two fixed-label buttons and using the LayoutUtils.FPWC layout params; no
 * click handlers are attached here.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import uk.gov.pelvalin.lib.utils.LayoutUtils;

/**
 * Tab bar holding two placeholder buttons.
 *
 */

public class TabBar extends LinearLayout {

	public TabBar(Context ctx) {
		super(ctx);
		
		this.setLayoutParams(LayoutUtils.FPWC);

		Button btn1 = new Button(ctx);
		btn1.setText("Button 1");

		Button btn2 = new Button(ctx);
		btn2.setText("Button 2");

		this.addView(btn1);
		this.addView(btn2);				
	}
}
