/*
 * List row that inflates an image-and-text layout into itself, binds both children through
 * ButterKnife and colours the text with the current scheme's foreground.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;

public class ImageViewListItem1 extends RelativeLayout {

	@InjectView(R.id.image1)
	ImageView imageView;

	@InjectView(R.id.text1)
	TextView textView;

	public ImageViewListItem1(Context ctx) {
		super(ctx);
		LayoutInflater.from(ctx).inflate(R.layout.image_view_list_item_1, this, true);				
		// Must follow the inflate call, since the annotated fields are filled from views the
		// layout adds; earlier, injection would throw.
		ButterKnife.inject(this);

		textView.setTextColor(App.getSettings().getColourScheme().getFg());
	}

	public ImageView getImageView() { return imageView; }
	public TextView getTextView() { return textView; }

}
