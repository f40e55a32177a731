package uk.gov.pelvalin.lib.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Loads bitmaps by URL on a four-thread pool, first from the database cache in ImageDBPersister
 * and otherwise over HTTP, saving newly downloaded bytes back to that cache. Requests for a URL
 * already in flight share one download: each extra listener joins the PendingRequestInfo in
 * requests, and taskComplete notifies them all before removing the entry. cancel removes a
 * listener and cancels the download once no listeners are left. load, cancel and taskComplete all
 * change the requests map, and taskComplete runs on the thread whose Looper the Handler was bound
 * to when the loader was built.
 */
public class ImageLoader {

    /**
     * Passed to ImageDBPersister as the number of rows it keeps.
     */
    private static int MAX_CACHED_IMAGES = 50;

    private static boolean DEBUG = false;

    public interface OnImageLoadedListener {
        void imageLoaded(Bitmap bitmap);

        void error(Exception ex);
    }

    private static ImageLoader loader;

    /**
     * Creates the shared instance lazily; results are posted to the thread that makes the first
     * call.
     */
    public static ImageLoader getLoader() {
        if (loader == null) {
            loader = new ImageLoader();
        }
        return loader;
    }

    private Handler mHandler;
    private ImageDBPersister persister;
    private ExecutorService executor;
    private Map<String, PendingRequestInfo> requests;
    private Map<String, Bitmap> cache;

    public ImageLoader() {
        // new Handler() binds to the current thread's Looper, so the constructor must run on a
        // thread that has one.
        this.mHandler = new Handler();

        persister = new ImageDBPersister(MAX_CACHED_IMAGES);

        executor = Executors.newFixedThreadPool(4);
        requests = new HashMap<String, PendingRequestInfo>();

        cache = new HashMap<String, Bitmap>();
    }

    public void load(String url, OnImageLoadedListener listener) {
        load(url, null, listener);
    }

    public void load(String url, Map<String, String> headers, OnImageLoadedListener listener) {
        // A URL that is already downloading gets the extra listener and no new task.
        if (requests.containsKey(url)) {
            PendingRequestInfo pri = requests.get(url);
            pri.getListeners().add(listener);
        } else if (cache.containsKey(url)) {
            // Served synchronously on the caller's thread, before load returns.
            listener.imageLoaded(cache.get(url));
        } else {
            if (DEBUG)
                Log.d("", "load request (" + cnt++ + "): " + url);
            List<OnImageLoadedListener> listeners = new ArrayList<OnImageLoadedListener>();
            listeners.add(listener);
            Task task = new Task(url, headers);
            Future<?> future = executor.submit(task);
            requests.put(url, new PendingRequestInfo(listeners, future));
        }
    }

    private int cnt = 0;

    public void cancel(String url, OnImageLoadedListener listener) {
        PendingRequestInfo request = requests.get(url);
        if (request == null)
            return;
        List<OnImageLoadedListener> listeners = request.getListeners();
        // A listener not registered for this URL leaves the request untouched.
        if (listeners.contains(listener)) {
            if (listeners.size() == 1) {
                // When the last listener leaves, the task is cancelled and interrupted if it is
                // running; with the entry removed, taskComplete drops any result the task still
                // posts.
                request.getFuture().cancel(true);
                requests.remove(url);
            } else {
                listeners.remove(listener);
            }
        }
        if (DEBUG)
            Log.d("", "cancel (remaining " + requests.size() + "): " + url);
    }

    public void onLowMemory() {
        cache.clear();
    }

    private class Task implements Runnable {

        private String iconUrl;
        private Map<String, String> headers;

        public Task(String url, Map<String, String> headers) {
            this.iconUrl = url;
            this.headers = headers;
        }

        public void run() {
            try {
                // The database cache is checked on the worker thread before any network access.
                byte[] encodeByte = persister.image(iconUrl);
                Bitmap bitmap;
                if (encodeByte == null) {
                    URL url = new URL(iconUrl); // throws if url invalid
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    if (headers != null)
                        for (String headerName : headers.keySet())
                            connection.setRequestProperty(headerName, headers.get(headerName));
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    encodeByte = Streams.readFully(input);
                    // decodeByteArray returns null for data that is not a decodable image, such as
                    // an error page; only bytes that decoded are saved to the cache.
                    bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                    if (bitmap != null) {
                        persister.putImage(iconUrl, encodeByte);
                        postResultOnMainThread(bitmap, null);
                    } else {
                        postResultOnMainThread(null, new Exception("Unexpected response when loading " + url + ". HTTP status code " + connection.getResponseCode() + ", content-type: " + connection.getContentType() + ", " + connection.getContentLength() + ": " + connection.getResponseMessage()));
                    }
                } else {
                    // Bytes from the database are decoded and posted without checking the bitmap;
                    // putImage is only called after a successful decode.
                    bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                    postResultOnMainThread(bitmap, null);
                }

            } catch (Exception ex) { // includes MalformedURLException
                BaseApp.logError("failed to load image: " + ex.getLocalizedMessage());
                postResultOnMainThread(null, ex);
            }
        }

        private void postResultOnMainThread(final Bitmap bitmap, final Exception error) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the Handler's thread, so taskComplete and the listeners it calls run
                    // there.
                    taskComplete(Task.this.iconUrl, bitmap, error);
                }
            });
        }
    }

    private void taskComplete(String url, Bitmap bitmap, Exception error) {
        // A missing entry means the request was cancelled, so the result is dropped.
        PendingRequestInfo request = requests.get(url);
        if (request == null)
            return;
        for (OnImageLoadedListener listener : request.getListeners()) {
            if (bitmap != null) {
                listener.imageLoaded(bitmap);
            } else {
                listener.error(error);
            }
        }
        // The entry is removed only after every listener has been notified.
        requests.remove(url);
        if (DEBUG)
            Log.d("", (bitmap != null ? "complete (success): " : "complete (error): ") + url);
    }

    /**
     * Pairs the listeners waiting on one URL with the Future of its download task; load and cancel
     * change this list in place.
     */
    private static class PendingRequestInfo {
        private List<OnImageLoadedListener> listeners;
        private Future<?> future;

        public PendingRequestInfo(List<OnImageLoadedListener> listeners, Future<?> future) {
            this.future = future;
            this.listeners = listeners;
        }

        public Future<?> getFuture() {
            return future;
        }

        public List<OnImageLoadedListener> getListeners() {
            return listeners;
        }
    }
}
