/*
 * Base class for plain fragments that sends progress dialogs to the host ProgressDialogActivity,
 * navigation to a SingleFragmentActivity host and loading work to its own LoaderManager. The
 * instance is retained across configuration changes; onPause hides any open alert dialog without
 * forgetting it and onResume rebuilds it, while pause, resume, view destruction and destruction
 * are also forwarded to the loader manager. An alert dialog closed by the user clears the stored
 * reference through alertDialogDismissed, so it is not shown again.
 */
package uk.gov.pelvalin.lib.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import uk.gov.pelvalin.lib.http.ProgressReporter;

public class BaseFragment extends Fragment implements LoaderManager.ProgressDialogFacade {

    /**
     * An easy way to register a simple cancel handler that closes the
     * activity, when cancelled, returning to the previous.
     */
    public class OnCancelFinishActivityListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            getActivity().finish();
        }
    }

    /**
     * An easy way to register a simple cancel handler that pops
     * the fragment, when cancelled.
     */
    public class OnCancelPopFragmentListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // popFragment throws UnsupportedOperationException when the host is not a
            // SingleFragmentActivity.
            popFragment();
        }
    }

    /**
     * For calls that need a cancel listener argument where cancelling should only close the
     * dialog.
     */
    public static class NopOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Do nothing
        }
    }


    /**
     * The easiest way to register for an onClick on a button view.
     */
    protected class OnClickActivityStarter implements View.OnClickListener {
        private Class<? extends Activity> activityClass;

        public OnClickActivityStarter(Class<? extends Activity> activityClass) {
            this.activityClass = activityClass;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), this.activityClass);
            BaseFragment.this.startActivity(intent);
        }
    }


    /**
     * The loader manager is created once per instance, and because the instance is retained it
     * outlives activity recreation.
     */
    public BaseFragment() {
        super();
        setRetainInstance(true); // Fragment Lifecycle behaviour...
        loaderManager = new LoaderManager(this);
    }

    /**
     * Starts at 2000, apart from BaseDialogFragment's 1000, so ids from the two base classes come
     * from different ranges.
     */
    private static final int FIRST_VIEW_ID = 2000;      // Fragment
    private int nextViewId = FIRST_VIEW_ID;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // nextViewId is reset after the view goes, so a view rebuilt in the same order gets the
        // same ids, e.g. 2000, 2001 and 2002 again.
        loaderManager.onDestroyView();
        // Reset ready for reuse if required later
        nextViewId = FIRST_VIEW_ID;
    }

    /**
     * Used to obtain consistent viewIds, typically used when programmatically generating views in the fragment.
     * Using the next Id, means that the generated Ids are not reused within a single life of the fragment.
     */
    protected int nextViewId()
    {
        return nextViewId++;
    }

    @Override
    public void showProgressDialog(Object resIdOrString, DialogInterface.OnCancelListener onCancelListener) {
        showProgressDialog(resIdOrString, onCancelListener, null);
    }

    /**
     * The host activity must be a ProgressDialogActivity or the cast throws ClassCastException;
     * the two-argument overload passes a null progress reporter.
     */
    @Override
    public void showProgressDialog(Object resIdOrString, DialogInterface.OnCancelListener onCancelListener,
                                   ProgressReporter progressReporter) {
        ((ProgressDialogActivity) getActivity()).showProgressDialog(resIdOrString, onCancelListener, progressReporter);
    }

    @Override
    public void dismissProgressDialog() {
        ((ProgressDialogActivity) getActivity()).dismissProgressDialog();
    }

    /**
     * Works only inside a SingleFragmentActivity; other hosts get UnsupportedOperationException,
     * as with popToRootFragment and pushFragment.
     */
    protected void popFragment() {
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).popFragment();
        } else {
            throw new UnsupportedOperationException("Can only pop a fragment on a SingleFragmentActivity");
        }
    }

    protected void popToRootFragment() {
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).popToRootFragment();
        } else {
            throw new UnsupportedOperationException("Can only popToRoot() on a SingleFragmentActivity");
        }
    }

    /**
     * Same as the three-argument form with a null tag.
     */
    protected void pushFragment(Fragment fragment, boolean addToStack) {
        pushFragment(fragment, addToStack, null);

    }

    protected void pushFragment(Fragment fragment, boolean addToStack, String tag) {
        if (getActivity() instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) getActivity()).pushFragment(fragment, addToStack, tag);
        } else {
            throw new UnsupportedOperationException("Can only push a fragment on a SingleFragmentActivity");
        }
    }


    /**
     * The alert dialog shown most recently, or null once the user has closed it; onResume shows it
     * again while it is non-null.
     */
    private AlertDialogWrapper alertDialog;

    /**
     * Returned by showAlertDialog so callers can change the message or cancel listener after
     * showing; each setter returns the facade for chaining and also updates a dialog on screen.
     */
    public interface AlertDialogFacade {
        AlertDialogFacade setMessage(final Object resIdOrString);
        AlertDialogFacade setOnCancelListener(final DialogInterface.OnCancelListener listener);
    }

    /**
     * A second call replaces the stored wrapper, so only the newest dialog is tracked across pause
     * and resume.
     */
    public AlertDialogFacade showAlertDialog(final Object resIdOrString) {
        alertDialog = new AlertDialogWrapper(this).setMessage(resIdOrString).show();
        return alertDialog;
    }

    /**
     * Called by the wrapper's dismiss callback unless the dismiss came from onPause, so a paused
     * dialog stays stored and reappears on resume.
     */
    void alertDialogDismissed() {
        alertDialog = null;
    }

    /**
     * Manages the loaders of this fragment across its lifecycle.
     */
    private LoaderManager loaderManager;

    @Override
    public void onPause() {
        // super runs first, then the alert dialog is dismissed silently and the loaders are
        // paused.
        super.onPause();
        if (alertDialog != null)
            alertDialog.dismissSilently();
        loaderManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (alertDialog != null)
            alertDialog.show();
        loaderManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loaderManager.onDestroy();
    }

    // == PROXY Loaders for LoadManager

    public <D> void startLoader(int id, Loader<D> loader, OnLoaderResultListener<D> listener) {
        // Passes false for single use and no message or cancel listener; the overloads below
        // differ only in these arguments.
        loaderManager.startLoader(id, false, null, loader, listener, null);
    }

    public <D> void startSingleUseLoader(int id, Loader<D> loader, OnLoaderResultListener<D> listener) {
        loaderManager.startLoader(id, true, null, loader, listener, null);
    }

    public <D> void startLoader(
            int id, Object messageResIdOrString, Loader<D> loader, OnLoaderResultListener<D> listener,
            DialogInterface.OnCancelListener onCancelListener) {
        loaderManager.startLoader(id, false, messageResIdOrString, loader, listener, onCancelListener);
    }

    public <D> void startSingleUseLoader(
            int id, Object messageResIdOrString, Loader<D> loader, OnLoaderResultListener<D> listener,
            DialogInterface.OnCancelListener onCancelListener) {
        loaderManager.startLoader(id, true, messageResIdOrString, loader, listener, onCancelListener);
    }

    public <D> boolean attachToLoader(
            int id, OnLoaderResultListener<D> listener, DialogInterface.OnCancelListener onCancelListener) {
        // Returns whatever LoaderManager.attachToLoader reports for this id.
        return loaderManager.attachToLoader(id, listener, onCancelListener);
    }

    public void destroyLoader(int id, boolean forceCancel) {
        loaderManager.destroyLoader(id, forceCancel);
    }


    public <D> Loader<D> getLoader(int id) {
        return loaderManager.getLoader(id);
    }

}
