/*
 * Row of an icon and a text line inflated from its layout; the text takes the scheme's foreground
 * colour, and callers set the icon through getImageView.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

/**
 * Row of an icon and text
 * 
 */
public class Row4 extends RelativeLayout {
	public Row4(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.row4, this, true);
		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
	}

	public ImageView getImageView() {
		return (ImageView) findViewById(R.id.image1);
	}

	public TextView getTextView() {
		return (TextView) findViewById(R.id.text1);
	}
}
