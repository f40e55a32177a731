/*
 * Row showing a partner's name, with its icon fetched through the shared ImageLoader and a
 * progress bar visible while the fetch runs. The row registers itself as the load listener, so
 * imageLoaded and error are the callbacks that hide the progress bar. setAssociation cancels the
 * previous partner's pending load before starting a new one.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.vo.Partner;
import uk.gov.pelvalin.lib.http.ImageLoader;

/**
 * Text and image loaded from a URL
 *
 */

public class Row3 extends RelativeLayout implements ImageLoader.OnImageLoadedListener {
	public Row3(Context context) {
		super(context);
		initialize(context);
	}

	public Row3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public Row3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		LayoutInflater.from(context).inflate(R.layout.row3, this, true);	
	}

	private TextView getTextView() {
		return (TextView)findViewById(R.id.text1);
	}

	private ImageView getImageView() {
		return (ImageView)findViewById(R.id.image);
	}
	
	private ProgressBar getProgressBar() {
		return (ProgressBar) findViewById(R.id.progressBar);
	}
	
	/**
	 * Partner currently shown. It is compared by reference, so passing the same instance again
	 * skips all work.
	 */
	private Partner assn;
	public void setAssociation(Partner theAssn) {
		// The old partner's request is cancelled for this listener before switching, because
		// imageLoaded applies any bitmap it receives to whichever partner the row shows.
		if (theAssn != assn) {
			if (assn != null)
				ImageLoader.getLoader().cancel(assn.getIconUrl(), this);
			
			assn = theAssn;
			
			getTextView().setText(assn.getName());
			// Clears the previous icon so it does not show while the new one loads, or when the
			// partner has no icon URL.
			getImageView().setImageBitmap(null);
			
			if (assn.getIconUrl() != null) {
				getProgressBar().setVisibility(View.VISIBLE);
				ImageLoader.getLoader().load(assn.getIconUrl(), this);
			}
			else {
				getProgressBar().setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void error(Exception e) {
		getProgressBar().setVisibility(View.GONE);
	}

	@Override
	public void imageLoaded(Bitmap bitmap) {
		getImageView().setImageBitmap(bitmap);
		getProgressBar().setVisibility(View.GONE);
	}
}
