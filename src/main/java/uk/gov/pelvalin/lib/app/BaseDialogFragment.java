/*
 * Base class for dialog fragments that sends progress dialogs to the host activity, navigation to
 * a SingleFragmentActivity host and loading work to a LoaderManager created per instance. The
 * instance is retained across configuration changes, so onPause hides an open alert dialog without
 * forgetting it and onResume rebuilds it, and pause, resume, view destruction and destruction are
 * forwarded to the loader manager. The start and attach methods only map their arguments onto
 * LoaderManager calls.
 */
package uk.gov.pelvalin.lib.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import uk.gov.pelvalin.lib.http.ProgressReporter;

public class BaseDialogFragment extends DialogFragment implements LoaderManager.ProgressDialogFacade {

    /**
     * Finishes the host activity when the dialog it is registered on is cancelled.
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
        	popFragment();
        }
    }

    /**
     * For calls that need a cancel listener argument but where cancelling should have no extra
     * effect.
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
			BaseDialogFragment.this.startActivity(intent);
		}
    }


    
	/**
	 * The loader manager is created once here; because setRetainInstance keeps this object across
	 * activity recreation, the same manager serves the fragment's whole life.
	 */
	public BaseDialogFragment() {
        super();
        setRetainInstance(true);
	    loaderManager = new LoaderManager(this);
	}
	
	/**
	 * Ids start at 1000 here and at 2000 in BaseFragment, so the two base classes hand out
	 * different ranges.
	 */
	private static final int FIRST_VIEW_ID = 1000;  // DialogFragment
	private int nextViewId = FIRST_VIEW_ID;
	
	@Override
	public void onDestroyView() {
	    // Clearing the listener first stops the dialog closing during view teardown from reaching
	    // the fragment's own onDismiss, which would dismiss a retained fragment on a configuration
	    // change.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);
		super.onDestroyView();
		loaderManager.onDestroyView();
		// Reset ready for reuse if required later
	    nextViewId = FIRST_VIEW_ID;
	}
	
	/**
	 * Post-increment returns the current value, so the first calls after a reset give 1000, 1001
	 * and so on, and a view rebuilt in the same order gets the same ids.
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
     * the two-argument form passes a null progress reporter.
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
     * Navigation needs a SingleFragmentActivity host; any other host gets
     * UnsupportedOperationException, and the same holds for popToRootFragment and pushFragment.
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
     * The alert dialog shown last; while it is non-null, onResume shows it again.
     */
    private AlertDialogWrapper alertDialog;
    
    /**
     * Builds the wrapper, sets the message and shows it at once; the returned facade can still
     * change the message and cancel listener of the live dialog.
     */
    public BaseFragment.AlertDialogFacade showAlertDialog(final Object resIdOrString) {
        alertDialog = new AlertDialogWrapper(this).setMessage(resIdOrString).show();
        return alertDialog;
    }

    void alertDialogDismissed() {
        alertDialog = null;
    }

    /**
     * Manages the loaders of this fragment across its lifecycle.
     */
    private LoaderManager loaderManager;

    /**
     * The alert dialog is hidden without clearing the field, so onResume can rebuild it with the
     * same message and listener.
     */
    @Override
    public void onPause() {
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
        // Passes false for single use and null for message and cancel listener; the other start
        // methods differ only in these arguments.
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
        // Returns LoaderManager's result for this id unchanged.
        return loaderManager.attachToLoader(id, listener, onCancelListener);
    }
    
    public void destroyLoader(int id, boolean forceCancel) {
        loaderManager.destroyLoader(id, forceCancel);
    }

    
    public <D> Loader<D> getLoader(int id) {
        return loaderManager.getLoader(id);
    }
    
}
