/*
 * Single-line text row that can act as a Checkable list item, showing the checked state as a
 * half-transparent black background.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

/**
 * Simple listview row of single text, single line
 *
 */
public class Row1 extends RelativeLayout implements Checkable {

	/**
	 * Stays false for rows built with checkable false, because setChecked ignores every call on
	 * them.
	 */
	private boolean checked = false;
	private boolean checkable = false;
	
	public Row1(Context context, boolean theCheckable) {
		super(context);
		checkable = theCheckable;
		
		LayoutInflater.from(context).inflate(R.layout.row1, this, true);
		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
	}

	public TextView getTextView() {
		return (TextView) findViewById(R.id.text1);
	}

	@Override
	public void setChecked(boolean theChecked) {
		if (checkable) {
			checked = theChecked;
			if (checked)
				setBackgroundColor(0x80000000);  // Half-transparent black
			else
				setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked());
	}
}
