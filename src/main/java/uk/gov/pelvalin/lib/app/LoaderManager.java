/*
 * Keeps background loaders alive by integer id, so a screen can detach from work in progress and
 * attach again later. startLoader registers and starts a loader once and wraps its listener. Each
 * result or error then goes through this class, which dismisses the progress dialog, forwards to
 * the listener attached at that moment and drops single-use loaders. The host forwards lifecycle
 * calls: onPause and onResume pause and resume every loader, onDestroyView clears attached
 * listeners, and onDestroy abandons all loaders. The ProgressDialogFacade given at construction
 * shows a dialog while a loader that has a message is unfinished.
 */
package uk.gov.pelvalin.lib.app;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import uk.gov.pelvalin.lib.http.ProgressReporter;
import uk.gov.pelvalin.lib2.BaseApp;

class LoaderManager {
    static private final boolean DEBUG = false;
    private ProgressDialogFacade progressDialogSupport;
    /**
     * Maps loader id to its loader and current listeners. An entry exists from startLoader until
     * destroyLoader removes it.
     */
    private HashMap<Integer, LoaderInfo<?>> loaderInfos = new HashMap<Integer, LoaderInfo<?>>();

    interface ProgressDialogFacade {
        void showProgressDialog(Object messageResIdOrString, OnCancelListener cancelListener, ProgressReporter progressReporter);
        void showProgressDialog(Object messageResIdOrString, OnCancelListener cancelListener);
        void dismissProgressDialog();
    }

    public LoaderManager(ProgressDialogFacade progressDialogSupport) {
        this.progressDialogSupport = progressDialogSupport;
    }

    public <D> void startLoader(
            int loaderId,
            boolean singleUse,
            Object messageResIdOrString,
            Loader<D> loader,
            OnLoaderResultListener<D> onLoaderResultListener,
            OnCancelListener onCancelListener) {
        // A single-use id that is still registered is abandoned first, so the call starts a fresh
        // loader. A reusable id keeps its running loader and only gets the new listeners attached.
        if(singleUse && this.<D>getLoader(loaderId) != null) {
            destroyLoader(loaderId, false);
        }
        LoaderInfo<D> li = getLoaderInfo(loaderId);
        if(li == null) {
            li = new LoaderInfo<D>();
            li.loader = loader;
            li.messageResIdOrString = messageResIdOrString;
            li.singleUse = singleUse;
            loaderInfos.put(loaderId, li);
            // The loader reports to a wrapper keyed by id instead of the caller's listener, so
            // listeners can be swapped later without touching the loader.
            loader.setListener(new OnLoaderResultListenerWrapper<D>(loaderId));
            loader.start();
        }
        doAttachToLoader(loaderId, li, onLoaderResultListener, onCancelListener);
    }

    public <D> boolean attachToLoader(
            int loaderId,
            OnLoaderResultListener<D> onLoaderResultListener,
            OnCancelListener onCancelListener) {
        LoaderInfo<D> li = getLoaderInfo(loaderId);
        if(li == null) {
            return false;
        }
        doAttachToLoader(loaderId, li, onLoaderResultListener, onCancelListener);
        return true;
    }

    private <D> boolean doAttachToLoader(
            int loaderId,
            LoaderInfo<D> li,
            OnLoaderResultListener<D> onLoaderResultListener,
            OnCancelListener onCancelListener) {
        li.onLoaderResultListener = onLoaderResultListener;
        li.onCancelListener = onCancelListener;
        // Shows the dialog only for loaders that were given a message and are still running.
        // Loaders that implement ProgressReporter feed their progress into a determinate bar.
        if(li.messageResIdOrString != null && !li.loader.isFinished()) {
            progressDialogSupport.showProgressDialog(li.messageResIdOrString, new OnCancelListenerWrapper<D>(loaderId),
                    li.loader instanceof ProgressReporter ? (ProgressReporter) li.loader : null);
        }
        // A loader that finished while nobody was attached is asked to deliver again, so a screen
        // that reattaches gets the result. No delivery is requested while the loader is paused.
        if(li.loader.isFinished() && !li.loader.isPaused()) {
            li.loader.deliverResult();
        }
        return true;
    }

    /**
     * Abandons the loader, passing cancel through, and forgets the id. An unknown id does nothing.
     */
    public void destroyLoader(int loaderId, boolean cancel) {
        LoaderInfo<?> li = loaderInfos.get(loaderId);
        if(li != null) {
            li.loader.abandon(cancel);
            loaderInfos.remove(loaderId);
        }
    }

    public <D> Loader<D> getLoader(int loaderId) {
        LoaderInfo<D> li = getLoaderInfo(loaderId);
        return li == null ? null : li.loader;
    }

    void onDestroy() {
        // Copies the keys first because destroyLoader removes entries from the map being walked.
        Object[] keys = loaderInfos.keySet().toArray();
        for (Object i : keys) {
            destroyLoader((Integer) i, false);
        }
    }

    void onResume() {
        // Iterates over a copy, so removals from the map during resume calls do not break the
        // loop.
        Set<Map.Entry<Integer, LoaderInfo<?>>> entries = new HashSet<Map.Entry<Integer, LoaderInfo<?>>>(loaderInfos.entrySet());
        for(Map.Entry<Integer, LoaderInfo<?>> entry : entries) {
            entry.getValue().loader.resume();
        }
    }

    void onPause() {
        for(Map.Entry<Integer, LoaderInfo<?>> entry : loaderInfos.entrySet()) {
            entry.getValue().loader.pause();
        }
    }

    /**
     * Drops the listeners so loaders that outlive the view do not call into it. Results that
     * arrive in the meantime are only logged, and a later attach supplies new listeners.
     */
    void onDestroyView() {
        for(Map.Entry<Integer, LoaderInfo<?>> entry : loaderInfos.entrySet()) {
            entry.getValue().onCancelListener = null;
            entry.getValue().onLoaderResultListener = null;
        }
    }

    private <D> LoaderInfo<D> getLoaderInfo(int loaderId) {
        return (LoaderInfo<D>) loaderInfos.get(loaderId);
    }

    /**
     * Receives every callback of the loader for one id and routes it to whichever listener is
     * attached when the callback happens.
     */
    private class OnLoaderResultListenerWrapper<D> implements OnLoaderResultListener<D> {
        private int loaderId;

        private OnLoaderResultListenerWrapper(int loaderId) {
            this.loaderId = loaderId;
        }

        @Override
        public void onLoaderResult(Loader<D> loader, D result) {
            LoaderInfo<D> li = (LoaderInfo<D>) loaderInfos.get(loaderId);
            // Dismisses the dialog only for loaders started with a message, which matches when
            // doAttachToLoader shows it.
            if(li.messageResIdOrString != null) {
                progressDialogSupport.dismissProgressDialog();
            }
            if(li.onLoaderResultListener != null) {
                li.onLoaderResultListener.onLoaderResult(loader, result);
            } else {
                BaseApp.logi("loader detached");
            }
            // Single-use loaders are removed after they deliver, which frees the id for the next
            // startLoader.
            if(li.singleUse) {
                destroyLoader(loaderId, false);
            }
        }

        @Override
        public void onLoaderError(Loader<D> loader, Exception error) {
            LoaderInfo<D> li = (LoaderInfo<D>) loaderInfos.get(loaderId);
            if(li.messageResIdOrString != null) {
                progressDialogSupport.dismissProgressDialog();
            }
            if(li.onLoaderResultListener != null) {
                li.onLoaderResultListener.onLoaderError(loader, error);
            } else {
                BaseApp.logi("loader detached");
            }
            if(li.singleUse) {
                destroyLoader(loaderId, false);
            }
        }
    }

    /**
     * Destroys the loader for its id when the progress dialog is cancelled.
     */
    private class OnCancelListenerWrapper<D> implements OnCancelListener {
        private final int loaderId;

        private OnCancelListenerWrapper(int loaderId) {
            this.loaderId = loaderId;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            LoaderInfo<D> loaderInfo = (LoaderInfo<D>) loaderInfos.get(loaderId);
            // If the screen attached a cancel listener, that listener is told first and the loader
            // is abandoned with cancel true. With no listener attached, the loader is abandoned
            // with cancel false.
            if(loaderInfo.onCancelListener != null) {
                loaderInfo.onCancelListener.onCancel(dialog);
                destroyLoader(loaderId, true);
            } else {
                destroyLoader(loaderId, false);
            }
        }
    }

    /**
     * Record kept per id. The listener fields are replaced on each attach and nulled by
     * onDestroyView, while loader, message and singleUse are fixed at startLoader.
     */
    private static class LoaderInfo<D> {
        Object messageResIdOrString;
        OnCancelListener onCancelListener;
        OnLoaderResultListener<D> onLoaderResultListener;
        Loader<D> loader;
        boolean singleUse;
    }
}
