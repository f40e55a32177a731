/*
 * Row showing loading text beside a progress bar; every constructor inflates the same layout and
 * tints the text with the scheme's foreground colour.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

/**
 * Loading row with text and a progress bar
 *
 */
public class LoadingRow extends RelativeLayout {
	public LoadingRow(Context context) {
		super(context);
		initialize(context);
	}

	public LoadingRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LoadingRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * Shared by all three constructors so that rows built in code and rows built from XML
	 * attributes end up the same.
	 */
	private void initialize(Context context) {
		LayoutInflater.from(context).inflate(R.layout.row_loading, this, true);

		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
	}

	/**
	 * Finds the child again on each call instead of caching it; getProgressBar works the same way.
	 */
	public TextView getTextView() {
		return (TextView) findViewById(R.id.text);
	}

	public ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.progressBar);
	}
}
