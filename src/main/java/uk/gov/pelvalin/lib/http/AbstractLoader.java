/*
 * Runs one HTTP request on an AsyncTask background thread, hands the response body to the
 * subclass's parseResponse, and delivers the parsed result or an error to a listener on the main
 * thread. doInBackground turns network exceptions into the app's own error types and stores them
 * in a field that deliverResult checks before the result. pause and resume hold delivery back:
 * onPostExecute delivers only while not paused, and resume delivers once the task has finished.
 * abandon drops the listener and marks the task aborted, so a failed read caused by the abort is
 * not reported as an error. Static debug flags, shared by all loaders, can delay or fail the next
 * call.
 */
package uk.gov.pelvalin.lib.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.http.errors.ConnectionTimeoutError;
import uk.gov.pelvalin.lib.http.errors.ConnectionWasResetError;
import uk.gov.pelvalin.lib.http.errors.NoInternetConnection;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Generic Loader implementation which performs an HTTP request.
 * <p/>
 *
 * @param <Result> - the type of processed data that will be returned by the loader.
 *                 This could be processed into some non-textual format before
 *                 being returned, for example, into a collection which represents
 *                 an HTML form.
 */
public abstract class AbstractLoader<Result> extends AsyncTask<HttpUriRequest, Integer, Result> implements Loader<Result> {

    /**
     * Shared by every instance: the next doInBackground to run on any loader sleeps for five
     * seconds, then clears this flag.
     */
    private static boolean nextCallDebugDelay;
    /**
     * When set, the next doInBackground to run also sleeps, then skips the request and reports
     * this exception as its error before clearing it.
     */
    private static Exception nextCallDebugException;

    private static final boolean DEBUG = false;
    private static final boolean DEBUG_DELAY = false;
    private static final boolean DEBUG_HEADERS = false;

    /**
     * Only set before the task finishes; while true, onPostExecute does not deliver and resume
     * delivers instead.
     */
    private boolean paused;

    private OnLoaderResultListener<Result> listener;
    /**
     * The parsed result of the run; reset to null at the start of doInBackground and left null on
     * any caught failure.
     */
    private Result cachedData;
    /**
     * When non-null, deliverResult reports this instead of cachedData.
     */
    private Exception error;

    /**
     * Guarded by lock; set by abandon so doInBackground can tell an IOException caused by the
     * abort from a real failure.
     */
    private boolean isAborted = false;
    private final Object lock = new Object();

    private HttpUriRequest request;
    private Header[] responseHeaders;
    /**
     * Zero until a response has been received.
     */
    private int responseStatusCode;

    public static void setNextCallDebugDelay() {
        nextCallDebugDelay = true;
    }

    public static void setNextCallDebugFail(Exception ex) {
        nextCallDebugException = ex;
    }

    public AbstractLoader(HttpUriRequest req) {
        synchronized (lock) {
            request = req;
        }
    }

    @Override
    public void setListener(OnLoaderResultListener<Result> listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        // AsyncTask allows execute only once per instance, so a loader cannot be started a second
        // time.
        execute(request);
    }

    @Override
    public void pause() {
        // Pausing after the task has finished has no effect, since onPostExecute has already run
        // and there is nothing left to hold back.
        if (!isFinished() && !paused) {
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            // If the task finished while paused, onPostExecute skipped delivery, so the result or
            // error is delivered here; if it is still running, onPostExecute delivers later.
            if (isFinished()) {
                deliverResult();
            }
        }
    }

    @Override
    public void abandon(boolean mayInterrupt) {
        // Clearing the listener first makes any later deliverResult do nothing.
        listener = null;
        if (mayInterrupt) {
            synchronized (lock) {
                // Set before cancel so that an IOException raised by the interrupted request is
                // treated as an abort.
                isAborted = true;
            }
        }
        // With mayInterrupt true, AsyncTask interrupts the worker thread; once cancelled,
        // onPostExecute is not called.
        cancel(mayInterrupt);
    }

    @Override
    public void deliverResult() {
        if (listener != null) {
            // An error takes precedence over any result that was also parsed.
            if (error != null) {
                listener.onLoaderError(this, error);
            }
            else {
                listener.onLoaderResult(this, cachedData);
            }
        }
    }

    @Override
    public boolean isFinished() {
        Status status = getStatus();
        return status == Status.FINISHED;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    public String getResponseHeaderValue(String withName) {
        String result = null;
        // Names are matched exactly and case-sensitively, and the first match wins. Returns null
        // if no header matches, or if no response was read.
        if (responseHeaders != null) {
            for (Header h : responseHeaders) {
                if (h.getName().equals(withName)) {
                    result = h.getValue();
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected final Result doInBackground(HttpUriRequest... requests) {
        // Both the connect and the read timeout are 60 seconds; exceeding either becomes a
        // ConnectionTimeoutError below.
        HttpParams params = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);

        // A new client for each call; its connection manager is shut down in the finally block
        // whatever the outcome.
        HttpClient client = new DefaultHttpClient(params);

        cachedData = null;
        try {
            if (DEBUG) {
                printDebugRequestInfo();
                if (DEBUG_HEADERS) {
                    printDebugRequestHeaderInfo();
                }
            }

            // A pending debug exception also triggers the delay, so a simulated failure arrives
            // after the same five seconds as a simulated slow call.
            if (nextCallDebugDelay || nextCallDebugException != null) {
                nextCallDebugDelay = false;
                BaseApp.logi("debug delay");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                    BaseApp.logi("debug delay interrupted");
                    // An interrupt during the delay, such as from abandon(true), ends the task
                    // with a null result and no error.
                    return null;
                }
                BaseApp.logi("debug delay end");
            }

            if (nextCallDebugException == null) {
                // The varargs passed to doInBackground are ignored; the request given to the
                // constructor is the one executed.
                HttpResponse response = client.execute(request);
                responseStatusCode = response.getStatusLine().getStatusCode();
                responseHeaders = response.getAllHeaders();
                if (response.getEntity() != null) {
                    // The subclass reads the content stream here, before the finally block shuts
                    // the connection down.
                    cachedData = parseResponse(response.getEntity().getContent());
                }
                else {
                    cachedData = null;
                }
            }
            else if (nextCallDebugException != null) {
                // No request is sent; the result stays null and this exception is delivered as the
                // error.
                setError(nextCallDebugException);
                nextCallDebugException = null;
            }
        } catch (ClientProtocolException ex) {
            BaseApp.logError("couldn't read response: " + ex);
            setError(new UnexpectedResponseError());
            return null;
        } catch (ConnectTimeoutException ex) {
            BaseApp.logError("couldn't read response (connection timeout): " + ex);
            setError(new ConnectionTimeoutError());
            return null;
        } catch (SocketTimeoutException ex) {
            BaseApp.logError("couldn't read response (socket connection timeout): " + ex);
            setError(new ConnectionTimeoutError());
            return null;
        } catch (UnknownHostException ex) {
            BaseApp.logError("couldn't read response (unknown host): " + ex);
            setError(new NoInternetConnection());
            return null;
        } catch (IOException ex) {
            // Any other IOException after abandon(true) is taken to be the abort itself: it is
            // logged and no error is set, so nothing is reported.
            synchronized (lock) {
                if (isAborted) {
                    BaseApp.logi(this + " was aborted");
                    return null;
                }
            }
            BaseApp.logError("couldn't read response: " + ex);
            setError(new ConnectionWasResetError());
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        return cachedData;
    }

    protected final OnLoaderResultListener<Result> getListener() {
        return listener;
    }

    /**
     * Used by doInBackground and open to subclasses, for example to report a failure inside
     * parseResponse.
     */
    protected final void setError(Exception ex) {
        error = ex;
    }

    /**
     * Called on the background thread with the response body stream; its return value becomes the
     * loader's result. The stream is usable only during this call.
     */
    public abstract Result parseResponse(InputStream stream);

    @Override
    protected void onPostExecute(Result result) {
        // While paused, the result and error stay in their fields until resume delivers them.
        if (!paused) {
            deliverResult();
        }
    }

    @Override
    public String toString() {
        // Used in the abort log message.
        return super.toString() + ": " + request.getRequestLine();
    }

    private void printDebugRequestHeaderInfo() {
        // Headers are logged only for GET and POST requests.
        if (request.getMethod().equals("GET")) {
            BaseApp.log(AbstractLoader.class.getSimpleName() + " " + this.hashCode() + " request headers: ");
            for (Header h : request.getAllHeaders()) {
                BaseApp.log(h.getName() + " = " + h.getValue());
            }
        }
        if (request.getMethod().equals("POST")) {
            BaseApp.log(AbstractLoader.class.getSimpleName() + " " + this.hashCode() + " request headers: ");
            for (Header h : request.getAllHeaders()) {
                BaseApp.log(h.getName() + " = " + h.getValue());
            }
        }
    }

    private void printDebugRequestInfo() {
        HttpEntity entity = null;
        BaseApp.log(AbstractLoader.class.getSimpleName() + " " + this.hashCode() + " request: " + request.getMethod() + " " + request.getURI());
        // Only POST and PUT requests yield an entity here; the empty branches exist just to assign
        // entity inside the conditions.
        if (request instanceof HttpPost && (entity = ((HttpPost)request).getEntity()) != null) {
        } else if (request instanceof HttpPut && (entity = ((HttpPut)request).getEntity()) != null) {
        }
        if (entity != null)
            if (entity.getContentLength() > 2048) {
                BaseApp.log("POST " + this.hashCode() + " entity too long to post");
            } else if (entity.getContentLength() >= 0) { // zero means no content
                // A multipart entity is rendered through debugGetContent, which refuses to render
                // non-string parts.
                if (entity instanceof ProgressReportingMultipartEntity) {
                    ProgressReportingMultipartEntity me = (ProgressReportingMultipartEntity)entity;
                    BaseApp.log(AbstractLoader.class.getSimpleName() + "  " + this.hashCode() + " body: " + me.debugGetContent());
                } else {
                    try {
                        // Reads the whole entity content into memory in order to log it.
                        String contents = new String(Streams.readFully(entity.getContent()));
                        BaseApp.log(AbstractLoader.class.getSimpleName() + " " + this.hashCode() + " body: " + contents);
                    } catch (Exception e) {
                        BaseApp.log("Exception in " + AbstractLoader.class.getSimpleName() + " " + this.hashCode() + " trying to generate debug content for entity: " + entity);
                    }
                }
            } else {
                BaseApp.log("POST " + this.hashCode() + " entity has negative length");
            }
    }
}
