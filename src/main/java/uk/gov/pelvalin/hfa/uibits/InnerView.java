package uk.gov.pelvalin.hfa.uibits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.vo.ColourScheme;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

/**
 * Home view: a header followed by rows of buttons.
 *
 */
public class InnerView extends FrameLayout {

	private HeaderView header;
	private View headerHr;

	private List<HomeButton> buttons;
	
	private int maxButtonsPerRow;
	
	/**
	 * Recomputed on every measure pass from the current display shape.
	 */
	private Orientation orientation = Orientation.VERTICAL;
	
	private static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public InnerView(Context ctx) {
		super(ctx);

		header = new HeaderView(ctx);
		addView(header);
		
		headerHr = new View(ctx);
		addView(headerHr);

		buttons = new ArrayList<HomeButton>();
	}

	
	/**
	 * Removes the previously added buttons before adding the new list, so this view owns only the
	 * buttons of the latest call.
	 */
	public void setButtons(List<HomeButton> theButtons) {
		if (buttons != null) {
			for (HomeButton b : buttons) {
				Log.d("Removing button", b.getText().toString());
				removeView(b);
			}
		}

		this.buttons = theButtons;

		for (HomeButton b : theButtons) {
			Log.d("Adding button", b.getText().toString());
			addView(b);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs first so getMeasuredWidth and getMeasuredHeight below hold this pass's values.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

		
		final int TEN = LayoutUtils.dipToPixels(getContext(), 10);
		final int MAX_BUTTON_SIZE = 150;    // Maximum button is 150dip
		
		// Which way around?
		orientation = metrics.widthPixels < metrics.heightPixels ? Orientation.VERTICAL : Orientation.HORIZONTAL;
		// Portrait fits 2 buttons per row and landscape fits 4. A square display counts as
		// landscape.
		if (orientation == Orientation.VERTICAL)
			maxButtonsPerRow = 2;
		else
			maxButtonsPerRow = 4;
		
		// For example, a 700px width with 50dip = 100px gives (700 - 100) / 2 = 300px per button
		// in portrait, before the 150dip cap.
		int maxButtonWidth = (getMeasuredWidth() - LayoutUtils.dipToPixels(getContext(), 50)) / maxButtonsPerRow;  // 50dip total margin
		maxButtonWidth = Math.min(LayoutUtils.dipToPixels(getContext(), MAX_BUTTON_SIZE), maxButtonWidth);  // maximum of maxButtonSize
		
		int height = TEN;  // Measure from top of view to bottom of last line of buttons
		
		// Determine header height by its content
		int headerHeight;
		// For example, a 1100px width in portrait gives 1100 / 2.75 = 400px, plus 4dip.
		if (orientation == Orientation.VERTICAL)
			headerHeight = (int)(getMeasuredWidth() / 2.75) + LayoutUtils.dipToPixels(getContext(), 4);  // Width of workspace divided by aspect ratio
		else
			headerHeight = (int)(getMeasuredHeight() / 2.75) + LayoutUtils.dipToPixels(getContext(), 4);  // Height of workspace divided by aspect ratio

		header.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
		headerHr.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(LayoutUtils.dipToPixels(getContext(), 4), MeasureSpec.EXACTLY));
		
		height += headerHeight;
		
		int lineHeight = 0;
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).measure(MeasureSpec.makeMeasureSpec(maxButtonWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			lineHeight = Math.max(lineHeight, buttons.get(i).getMeasuredHeight());  // Find max height of all buttons on line

			// The last index of each full row closes that row. For example, with 2 per row, rows
			// close after i = 1 and i = 3.
			if (i % maxButtonsPerRow == maxButtonsPerRow - 1) {
				height += lineHeight + TEN;
				lineHeight = 0;
			}
		}

		// Adds the part-filled last row. For example, 5 buttons at 2 per row give rows of 2, 2 and
		// 1.
		if (buttons.size() % maxButtonsPerRow > 0) {
			height += lineHeight + TEN;
		}

		// Never reports less than the height from super, so short content still fills the
		// available space.
		setMeasuredDimension(getMeasuredWidth(), height >  getMeasuredHeight() ? height : getMeasuredHeight());
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
		super.onLayout(changed, l, t, r, bottom);
		// Header
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		// Places the rule over the bottom pixels of the header, ending exactly at the header's
		// bottom edge.
		headerHr.layout(0, header.getMeasuredHeight() - headerHr.getMeasuredHeight(), headerHr.getMeasuredWidth(), header.getMeasuredHeight() - headerHr.getMeasuredHeight() + headerHr.getMeasuredHeight());

		int textSpacing = LayoutUtils.dipToPixels(getContext(), 15);
		int spacing = LayoutUtils.tenDip(getContext());  // Spacing between rows of buttons/ margin
		
		// Buttons
		int x = 0;
		int y = 0;  // Offset at which a line of buttons starts
		y += header.getMeasuredHeight() + spacing;
		int lineHeight = 0;
		// Rounds up so that a part-filled last row counts. For example, 5 buttons at 2 per row
		// give 3 lines.
		int totalLines = (int)Math.ceil((double)buttons.size() / maxButtonsPerRow);

		/*
		 * Layout buttons on each line with equal spacing around them.
		 */
		for (int i = 0; i < buttons.size(); i++) {
			HomeButton b = buttons.get(i);
			int width = b.getMeasuredWidth();
			int height = b.getMeasuredHeight();

			/*
			 * Implement a centering mechanism on the last line Find how many
			 * buttons we have on the last line, and then lay them out as if
			 * buttonsPerRow was that number.
			 */
			int buttonsOnThisLine;
			// Only the last line can hold fewer buttons than maxButtonsPerRow.
			if (i / maxButtonsPerRow == totalLines - 1)
				buttonsOnThisLine = buttons.size() - maxButtonsPerRow * (totalLines - 1);
			else
				buttonsOnThisLine = maxButtonsPerRow;

			int theSpacing = (getMeasuredWidth() / buttonsOnThisLine - (b.getMeasuredWidth() - textSpacing)) / (buttonsOnThisLine + 1);
			theSpacing *= buttonsOnThisLine;
			x = theSpacing + ((width - textSpacing) + theSpacing) * (i % maxButtonsPerRow);
			b.layout(x, y, x + width, y + height);
			lineHeight = Math.max(lineHeight, b.getMeasuredHeight());

			// Moves y down once the last button on a line has been placed.
			if (i % maxButtonsPerRow == buttonsOnThisLine - 1) {
				y += lineHeight + spacing;
				lineHeight = 0;
			}
		}
	}

	/**
	 * The header and rule take their colours from cs, but the background is read from the app
	 * settings.
	 */
	public void updateColors(ColourScheme cs) {
		header.setColor(cs.getHomeHeadBg(), cs.getHomeHeadFg());
		headerHr.setBackgroundColor(cs.getHomeHeadHr());
		
		setBackgroundColor(App.getSettings().getColourScheme().getHomeBg());
	}


	public void setTitle(String title, String logoUrl, int resourceId) {
		header.setTitle(title, logoUrl, resourceId);
	}
}
