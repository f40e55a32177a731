/*
 * List row with primary and secondary text from its inflated layout. Only the primary text is
 * coloured here, so the secondary text keeps the colour the layout gives it.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

/**
 * Simple listview row of primary and secondary text
 *
 */
public class Row2 extends LinearLayout {
	public Row2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.row2, this, true);				

		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
	}

	/**
	 * Each getter finds its child anew on every call.
	 */
	public TextView getTextView() {
		return (TextView)findViewById(R.id.text);
	}

	public TextView getSecondaryTextView() {
		return (TextView)findViewById(R.id.secondaryText);
	}
}
