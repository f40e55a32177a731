/*
 * Loads a string response for a request that may report upload progress. When the request
 * implements ProgressReporter, as the multipart requests from RequestUtils do, listeners are
 * forwarded to it; otherwise setProgressListener returns false.
 */
package uk.gov.pelvalin.lib.http;

import org.apache.http.client.methods.HttpUriRequest;

import uk.gov.pelvalin.lib2.BaseApp;

public class SendProgressStringLoader<D> extends StringLoader<D> implements ProgressReporter {
    private static final boolean DEBUG = false;
    private ProgressReporter reporter;

    public SendProgressStringLoader(HttpUriRequest request, Parser<D> responseParser) {
        super(request, responseParser);
        if (request instanceof ProgressReporter) {
            reporter = (ProgressReporter) request;
        }
    }

    public boolean setProgressListener(ProgressListener listener) {
        boolean result;
        if (reporter != null) {
            if (DEBUG) {
                // With DEBUG on, every call is also logged; the wrapper still passes calls on and
                // tolerates a null listener.
                listener = new DebugWrapper(listener);
            }
            result = reporter.setProgressListener(listener);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Keeps the last max only to print it beside each progress value.
     */
    private class DebugWrapper implements ProgressListener {
        private final ProgressListener listener;
        private int max;
        private DebugWrapper(ProgressListener listener) {
            super();
            BaseApp.logMethod(listener + "");
            this.listener = listener;
        }
        public void setProgress(int progress) {
            if (listener != null) listener.setProgress(progress);
            BaseApp.log("progress: " + progress + " / " + max);
        }
        public void setMax(int max) {
            if (listener != null) listener.setMax(max);
            BaseApp.log("max: " + max);
            this.max = max;
        }
    }

}
