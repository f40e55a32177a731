/*
 * Hosts one reusable progress dialog for loaders and applies show and hide requests later through
 * the app handler. showProgressDialog and dismissProgressDialog first reconfigure the dialog with
 * setupProgressDialog, then queue a boolean request and post a runnable. When the runnable runs,
 * only the last queued request takes effect and the queue is cleared. A spinner is used when no
 * ProgressReporter is given; otherwise a horizontal bar receives byte counts that the dialog turns
 * into percentages. onDestroy drops pending requests and dismisses the dialog.
 */
package uk.gov.pelvalin.lib.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import uk.gov.pelvalin.lib.http.ProgressListener;
import uk.gov.pelvalin.lib.http.ProgressReporter;
import uk.gov.pelvalin.lib2.BaseApp;

public class ProgressDialogActivity extends FragmentActivity {
    private PercentReportingProgressDialog progressDialog;
    /**
     * Pending show (true) or hide (false) requests, in call order. The first run of the runnable
     * clears the list and removes the other posts of the same runnable.
     */
    private List<Boolean> progressDialogRequests = new ArrayList<Boolean>();
    // defers progress dialog show/hide requests to the handler; only the last request is applied.
    private Runnable progressDialogRequestsRunnable = new Runnable() {
        @Override
        public void run() {
            processProgressDialogRequests();
        }
    };

    private void processProgressDialogRequests() {
        if(progressDialogRequests.size() == 0) {
            return;
        }
        // While finishing, the dialog is dismissed instead of shown or hidden, and every pending
        // request is dropped.
        if(isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
            unscheduleProgressDialogRequests();
        } else {
            // Only the newest request counts. For example, show, hide, show queued before one run
            // shows the dialog once.
            boolean show = progressDialogRequests.get(progressDialogRequests.size() - 1);
            unscheduleProgressDialogRequests();
            if(show) {
                progressDialog.show();
            } else {
                if(progressDialog.isShowing()) {
                    // Hidden rather than dismissed, so a later request can show the same dialog
                    // instance again.
                    progressDialog.hide();
                }
                else {
                    BaseApp.logi("dismissing non-existent progress dialog");
                }
            }
        }
    }

    void showProgressDialog(Object resIdOrString, final OnCancelListener onCancelListener, ProgressReporter progressReporter) {
        // A reporter needs the horizontal style and is given the dialog as its listener for byte
        // progress.
        if(progressReporter != null) {
            setupProgressDialog(false);
            progressReporter.setProgressListener(progressDialog);
        } else {
            setupProgressDialog(true);
        }
        // An Integer is read as a string resource id. Any other object is shown through toString.
        if(resIdOrString instanceof Integer) {
            progressDialog.setMessage(getText((Integer) resIdOrString));
        } else {
            progressDialog.setMessage(resIdOrString.toString());
        }
        if(onCancelListener != null) {
            // Cancelling also forgets the dialog, so the next setupProgressDialog builds a new
            // one.
            OnCancelListener cancelWrapper = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(onCancelListener != null) {
                        onCancelListener.onCancel(dialogInterface);
                    }
                    progressDialog = null;
                }
            };
            progressDialog.setOnCancelListener(cancelWrapper);
            // Cancelable only when a cancel listener is given, because setupProgressDialog has
            // just reset it to not cancelable.
            progressDialog.setCancelable(true);
        }
        scheduleProgressDialogHideOrShow(true);
    }

    void dismissProgressDialog() {
        // Resets the dialog to spinner style and not cancelable before queuing the hide.
        setupProgressDialog(true);
        scheduleProgressDialogHideOrShow(false);
    }

    void setupProgressDialog(boolean indeterminate) {
        // Switching between spinner and bar throws away the old dialog and builds a new one
        // instead of restyling the existing instance.
        if(progressDialog != null && progressDialog.isIndeterminate() != indeterminate) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(progressDialog == null) {
            progressDialog = new PercentReportingProgressDialog(this);
        }
        if(indeterminate) {
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } else {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
        }

        // Every setup clears cancelability and the cancel listener, so a caller that wants
        // cancelling must set both afterwards.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
    }

    private void scheduleProgressDialogHideOrShow(boolean hideOrShow) {
        progressDialogRequests.add(hideOrShow);
        // Posts the same runnable for every request, so a burst of calls collapses into the last
        // request when the handler runs.
        BaseApp.getHandler().post(progressDialogRequestsRunnable);
    }

    /**
     * after progress dialog was dismissed, prevents it from being re-shown
     */
    private void unscheduleProgressDialogRequests() {
        BaseApp.getHandler().removeCallbacks(progressDialogRequestsRunnable);
        progressDialogRequests.clear();
    }

    @Override
    protected void onDestroy() {
        unscheduleProgressDialogRequests();
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private static class PercentReportingProgressDialog extends ProgressDialog implements ProgressListener {
        /**
         * Total size in bytes last passed to setMax, outside onCreate. The dialog's own max stays
         * 100.
         */
        private int totalBytes;
        private boolean inOnCreate;

        public PercentReportingProgressDialog(Context context) {
            super(context);
        }

        public PercentReportingProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void setProgress(int value) {
            // Turns bytes into a percentage, clamped to 100. For example, 500 of 2000 bytes gives
            // 25. When the total is not known, progress is 0. onCreate replays the stored
            // percentage, which is passed on unchanged.
            super.setProgress(inOnCreate ? value : totalBytes > 0 ? (int) Math.min(100.0f, 1.0f*value/totalBytes*100) : 0);
        }

        @Override
        public void setMax(int max) {
            // indeterminate and horizontal progress both have max=100
            super.setMax(100);
            if(!inOnCreate) {
                totalBytes = max;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The flag lets setMax and setProgress tell the values replayed during onCreate apart
            // from real byte updates.
            inOnCreate = true;
            super.onCreate(savedInstanceState);
            inOnCreate = false;
        }
    }
}
