/*
 * Wraps an AlertDialog owned by a fragment so it can be hidden and rebuilt across pause and
 * resume. The message and cancel listener are kept in fields, so show() can build a fresh dialog
 * from them after dismissSilently() has discarded the old one, and the setters also update a
 * dialog already on screen. When the dialog closes any other way, a BaseFragment owner is told
 * through alertDialogDismissed so it drops its reference.
 */
package uk.gov.pelvalin.lib.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import uk.gov.pelvalin.lib2.BaseApp;

class AlertDialogWrapper implements BaseFragment.AlertDialogFacade {

    /**
     * Set by dismissSilently and cleared in the dismiss callback, so a dismiss caused by pausing
     * does not notify the owner.
     */
    private boolean skipDismissNotification;

    private static class ButtonData {
        private String text;
        private DialogInterface.OnClickListener onClickListener;
    }

    private String text;
    private DialogInterface.OnCancelListener listener;
    private Map<Integer, ButtonData> buttonData = new HashMap<Integer, ButtonData>();
    private AlertDialog dialog;
    private Fragment fragment;

    AlertDialogWrapper(final BaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    AlertDialogWrapper(final BaseFragment fragment) {
        this.fragment = fragment;
    }

    void dismissSilently() {
        skipDismissNotification = true;
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Does nothing while a dialog exists, so repeated calls, such as one from each onResume,
     * cannot stack dialogs.
     */
    AlertDialogWrapper show() {
        if (dialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setMessage(text);
            // The negative button cancels rather than dismisses, so the cancel listener set below
            // runs before the dismiss callback.
            builder.setNegativeButton(
                    BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.ALERT_DISMISS), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialog = builder.show();
            // Set after show because the dialog object only exists once the builder has shown it.
            dialog.setOnCancelListener(listener);
            for (final Integer key : buttonData.keySet()) {
                final ButtonData bd = buttonData.get(key);
                dialog.setButton(key.intValue(), bd.text, bd.onClickListener);
            }

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only a BaseFragment owner is notified; the flag is then reset so the next
                    // non-silent dismiss is reported.
                    if (!skipDismissNotification && fragment instanceof BaseFragment) {
                        ((BaseFragment) fragment).alertDialogDismissed();
                    }
                    skipDismissNotification = false;
                }
            });
        }
        return this;
    }

    @Override
    public AlertDialogWrapper setMessage(final Object resIdOrString) {
        // An Integer is taken as a string resource id resolved through the fragment; any other
        // object uses its toString.
        if (resIdOrString instanceof Integer) {
            text = fragment.getString(((Integer) resIdOrString).intValue());
        } else {
            text = resIdOrString.toString();
        }
        if (dialog != null)
            dialog.setMessage(text);

        return this;
    }

    @Override
    public BaseFragment.AlertDialogFacade setOnCancelListener(final DialogInterface.OnCancelListener listener) {
        this.listener = listener;
        if (dialog != null)
            dialog.setOnCancelListener(listener);
        return this;
    }
}
