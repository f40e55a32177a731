/*
 * Form for adding a text comment, with an optional photo, to an existing report whose id is passed
 * as a fragment argument. The view reuses the parent form's helpers, then moves the edit box and
 * submit button into a RelativeLayout so the button sits at the bottom. On submit, a non-empty
 * comment is sent through a single-use loader with id 1. On success it flags the target MyReport
 * to reload its comments and pops itself.
 */
package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import uk.gov.pelvalin.common.outsidereports.ReportFragment;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.ui.RelativeLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class AddCommentForm extends ReportFragment {

	private EditText comment;
	
	@Override
	public void onStart() {
		super.onStart();
		((AppActivity) getActivity()).trackView(R.string.ga_screen_inside_report_my_report_add_comment);
	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		ScrollView v = (ScrollView) super.onCreateView(inflater, container, savedInstanceState);
		// Lets the scroll content stretch to the full viewport, so the inner RelativeLayout can
		// fill the screen height.
		v.setFillViewport(true);

        addTextView(R.string.mr_comment);
        RelativeLayout l = new RelativeLayout(getActivity());
        LinearLayoutParamsGenerator.FPFP().apply(l);
        getLayoutView().addView(l);
        
        // Fixes the edit box height at 200dp converted to pixels and capitalises the first letter
        // of each sentence.
        comment = addEditText(LayoutUtils.dipToPixels(getActivity(), 200), "", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        Button b = addButton(R.string.mr_submit, submitButtonListener);
        // An id is needed so the edit box can be placed ABOVE the button.
        b.setId(nextViewId());
		// The add helpers append to the linear layout, so both views are taken out of it and
		// re-added to the RelativeLayout below.
		getLayoutView().removeView(comment);
		getLayoutView().removeView(b);
		RelativeLayoutParamsGenerator.FPWC().addRule(RelativeLayout.ALIGN_PARENT_BOTTOM).addRule(RelativeLayout.CENTER_HORIZONTAL).apply(b);
		RelativeLayoutParamsGenerator.FPFP().addRule(RelativeLayout.ABOVE, b.getId()).apply(comment);
		l.addView(comment);
		l.addView(b);

		// Uses the same loader id 1 and listener as doSubmitComment.
		attachToLoader(1, onLoaderResultListener, new NopOnCancelListener());

		return v;
	}

	public static AddCommentForm newInstance(int reportId) {
        AddCommentForm result = new AddCommentForm();
        
        // Supply the report id as an argument.
        Bundle b = Collections.bundleWithKeysAndValues("reportId", reportId);
        result.setArguments(b);

        return result;
    }
    
    private int getReportId() {
    	return getArguments().getInt("reportId");
    }
    
    private void doSubmitComment() {
		// The image path is sent only when a photo is loaded; otherwise null is passed.
		startSingleUseLoader(1, R.string.ir_submitting_comment, WebService.submitComment(getReportId(), comment.getText().toString(), isPhotoLoaded() ? getImagePath() : null), onLoaderResultListener, new NopOnCancelListener());

    }

	private View.OnClickListener submitButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isEmpty rejects null or zero-length text; whitespace-only text still passes.
			if (TextUtils.isEmpty(comment.getText())) {
				showAlertDialog(R.string.mr_enter_text);
			} else {
				doSubmitComment();
			}
		}
	};

	private OnLoaderResultListener<InsideReportComment> onLoaderResultListener = new OnLoaderResultListener<InsideReportComment>() {
		@Override
		public void onLoaderResult(Loader<InsideReportComment> loader, InsideReportComment result) {
			((MyReport) getTargetFragment()).setReloadCommentsOnCreateView();
			Toast.makeText(getActivity(), R.string.mr_comment_added, Toast.LENGTH_LONG).show();
			popFragment();
		}

		@Override
		public void onLoaderError(Loader<InsideReportComment> loader, Exception error) {
			// Shows the loader's error message and stays on the form, so the user can try again.
			showAlertDialog(error.getLocalizedMessage());
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		BaseApp.logMethod();
	}

}
