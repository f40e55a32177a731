/*
 * List row with an image and two text lines, inflated into itself and bound by ButterKnife; both
 * text lines get the scheme's foreground colour.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

public class ReportListItem extends LinearLayout {

	@InjectView(R.id.imageView)
	ImageView imageView;

	@InjectView(R.id.text1)
	TextView text1;

	@InjectView(R.id.text2)
	TextView text2;

	public ReportListItem(Context ctx) {
		super(ctx);
		LayoutInflater.from(ctx).inflate(R.layout.report_list_item, this, true);				
		// Has to run after the inflate, because the three annotated fields are filled from views
		// that the layout adds.
		ButterKnife.inject(this);

		text1.setTextColor(App.getSettings().getColourScheme().getFg());
		text2.setTextColor(App.getSettings().getColourScheme().getFg());
	}
	
	public ImageView getImageView() { return imageView; }
	public TextView getText1() { return text1; }
	public TextView getText2() { return text2; }

}
