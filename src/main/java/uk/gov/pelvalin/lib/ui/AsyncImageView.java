package uk.gov.pelvalin.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

import uk.gov.pelvalin.lib.http.ImageLoader;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * FrameLayout that stacks an ImageView under a centred indeterminate spinner and fills it from
 * ImageLoader. Failed loads are retried on the BaseApp handler.
 */
public class AsyncImageView extends FrameLayout {
	private String url;
	private Map<String, String> headers;

	private ImageView imageView;
	private ProgressBar progressBar;

	private int retries;
	/**
	 * One shared instance, so removeCallbacks can find and cancel a queued retry.
	 */
	private Runnable retrier = new Runnable() {
		@Override
		public void run() {
			doLoad();
		}
	};

	public AsyncImageView(Context context) {
		super(context);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setLayoutParams(LayoutUtils.WCWC);

		imageView = new ImageView(context);
		imageView.setLayoutParams(LayoutUtils.FPFP);
		addView(imageView);

		LinearLayout wrapper = new LinearLayout(context);

		progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(LayoutUtils.WCWC);
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(View.GONE);

		wrapper.setGravity(Gravity.CENTER);
		wrapper.addView(progressBar);

		addView(wrapper);
	}

	public void load(String url) {
		load(url, null);
	}

	public void load(String url, Map<String, String> headers) {
		// A null url clears the bitmap and hides the spinner. It also forgets the stored url and
		// drops a queued retry, so neither a retry nor a load still in flight brings the old
		// image back.
		if (url == null) {
			this.url = null;
			BaseApp.getHandler().removeCallbacks(retrier);
			imageView.setImageBitmap(null);
			progressBar.setVisibility(View.GONE);
		} else {
			this.url = url;
			this.headers = headers;
			// A new url gets a fresh budget of five retries. Any retry still queued is dropped so
			// it cannot fire an extra request.
			retries = 0;
			BaseApp.getHandler().removeCallbacks(retrier);
			progressBar.setVisibility(View.VISIBLE);
			// A view hidden after an earlier load gave up is shown again.
			imageView.setVisibility(View.VISIBLE);

			doLoad();
		}
	}

	/**
	 * Cancels a queued retry so doLoad is not called after the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		BaseApp.getHandler().removeCallbacks(retrier);
	}

	private void doLoad() {
		// A result for a url that is no longer this view's, after load was called again, is
		// dropped.
		final String requestedUrl = url;
		ImageLoader.getLoader().load(url, headers, new ImageLoader.OnImageLoadedListener() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				if (!requestedUrl.equals(url)) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void error(Exception e) {
				if (!requestedUrl.equals(url)) {
					return;
				}
				// retry a few times before giving up and hiding the image
				if (retries < 5) {
					BaseApp.getHandler().postDelayed(retrier, 500);
					retries++;
				} else {
					BaseApp.logError(url + ": " + e);
					progressBar.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
				}
			}
		});
	}

	public ImageView getImageView() {
		return imageView;
	}
}
