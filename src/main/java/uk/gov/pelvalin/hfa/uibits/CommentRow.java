/*
 * A list row that shows one comment: its body, a localised line naming the author (or the user)
 * and the creation time, and an optional photo loaded over the network. setComment fills the views
 * inflated in the constructor, so it can be called again to reuse the row for another comment.
 */
package uk.gov.pelvalin.hfa.uibits;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Formatter;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.lib.ui.AsyncImageView;

public class CommentRow extends LinearLayout {

    public CommentRow(Context context) {
        super(context);
        // Inflates with this row as parent and attaches the result, so the getters below find the
        // children by id on this view.
        LayoutInflater.from(context).inflate(R.layout.row_comment, this, true);
        getTextView().setTextColor(App.getSettings().getColourScheme().getFg());
        getSecondaryTextView().setTextColor(App.getSettings().getColourScheme().getSecondaryFg());
        getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setComment(InsideReportComment comment) {
        getTextView().setText(comment.getBody());
        StringBuilder sb = new StringBuilder(128);
        Formatter f = new Formatter(sb);
        String created = DateUtils.formatDateTime(App.getApp(), comment.getCreated().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        // The own-comment string is formatted with the time only; the other string takes the
        // author, then the time.
        if(comment.isFromMe()) {
            f.format(App.getApp().getString(R.string.comment_submitted_by_me), created);
        }
        else {
            f.format(App.getApp().getString(R.string.comment_submitted_by), comment.getAuthor(), created);
        }
        getSecondaryTextView().setText(sb);
        // A null or empty photo URL hides the image with GONE, so it takes no space. A reused row
        // is switched back to VISIBLE when a URL is present.
        if(comment.getPhotoUrl() == null || comment.getPhotoUrl().length() == 0) {
            getAsyncImageView().setVisibility(View.GONE);
        }
        else {
            getAsyncImageView().setVisibility(View.VISIBLE);
            getAsyncImageView().load(comment.getPhotoUrl(), WebService.standardHeaders());
        }
    }

    private TextView getTextView() {
        return (TextView) findViewById(R.id.text);
    }

    private TextView getSecondaryTextView() {
        return (TextView) findViewById(R.id.secondaryText);
    }

    public ImageView getImageView() {
        return getAsyncImageView().getImageView();
    }

    private AsyncImageView getAsyncImageView() {
        return (AsyncImageView) findViewById(R.id.async_image);
    }
}
