/*
 * Contents line for a report. It shows the report's description and, when the report has a photo
 * URL, loads that photo asynchronously into an image view that is otherwise hidden. The secondary
 * text is fixed to a string resource at construction, and both texts take their colours from the
 * current colour scheme.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

/**
 * Contents line of a report
 *
 */

public class ReportContentsRow extends LinearLayout {

	public ReportContentsRow(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.report_contents, this, true);

		getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
		getSecondaryTextView().setTextColor(App.getSettings().getColourScheme().getSecondaryFg());
		getSecondaryTextView().setText(R.string.report_details);
		// CENTER_CROP fills the image bounds and trims whichever side overflows.
		getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	/**
	 * Can be called again when the row is reused: visibility is set in both branches, so a null or
	 * empty URL hides an image left from an earlier report.
	 */
	public void setReport(InsideReport aReport) {
		getTextView().setText(aReport.getDescription());
		if (aReport.getPhotoUrl() == null || aReport.getPhotoUrl().length() == 0) {
			getAsyncImageView().setVisibility(View.GONE);
		}
		else {
			getAsyncImageView().setVisibility(View.VISIBLE);
			getAsyncImageView().load(aReport.getPhotoUrl(), WebService.standardHeaders());
		}
	}

	private TextView getTextView() {
		return (TextView)findViewById(R.id.text);
	}

	private TextView getSecondaryTextView() {
		return (TextView)findViewById(R.id.secondaryText);
	}

	/**
	 * Hands out the ImageView held inside the async view so callers can adjust it directly.
	 */
	public ImageView getImageView() { return getAsyncImageView().getImageView(); }

	private AsyncImageView getAsyncImageView() {
		return (AsyncImageView) findViewById(R.id.async_image);
	}
}
