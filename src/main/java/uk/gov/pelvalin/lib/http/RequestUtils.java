/*
 * Builds Apache HttpClient requests: GET with form-encoded query parameters, DELETE, a UTF-8 XML
 * POST, and multipart POST or PUT whose body can report upload progress. Every builder turns an
 * optional header map into Header objects through headers(). The multipart builders return private
 * request subclasses whose setProgressListener attaches a listener to the
 * ProgressReportingMultipartEntity that postOrPutMultipart has already set. Listener callbacks are
 * reposted through BaseApp's handler instead of running on the thread that writes the body.
 */
package uk.gov.pelvalin.lib.http;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import uk.gov.pelvalin.lib2.BaseApp;

public class RequestUtils {
    /**
     * Shared by every multipart entity postOrPutMultipart builds; because it is static and not
     * final, changing it affects all later multipart requests.
     */
    private static HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;

    public static HttpUriRequest get(String url, Map<String, Object> params) {
        return get(url, params, null);
    }

    /**
     * Parameters are appended to the URL before the request is built; with a null header map no
     * headers are set here.
     */
    public static HttpUriRequest get(String url, Map<String, Object> params, Map<String, String> headers) {
        String requestUrl = appendGetParams(url, params);
        HttpGet request = new HttpGet(requestUrl);
        if (headers != null) {
            request.setHeaders(headers(headers));
        }
        return request;
    }

    public static HttpUriRequest delete(String url, Map<String, String> headers) {
        HttpDelete request = new HttpDelete(url);
        if (headers != null) {
            request.setHeaders(headers(headers));
        }
        return request;
    }

    /**
     * When a map is passed, the Content-type entry is added to the caller's own map, so that map
     * has changed after the call. The XML is encoded as UTF-8, which Java always supports, so the
     * checked encoding exception is only rethrown unchecked.
     */
    public static HttpUriRequest postUTF8XML(String url, String xml, Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("Content-type", "text/xml; charset=utf-8");
        HttpPost request = new HttpPost(url);
        if (headers != null) {
            request.setHeaders(headers(headers));
        }
        HttpEntity entity;
        try {
            entity = new StringEntity(xml, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException();
        }
        request.setEntity(entity);
        return request;

    }

    /**
     * The returned request implements ProgressReporter, which SendProgressStringLoader checks for
     * in order to forward progress listeners.
     */
    public static HttpUriRequest postMultipart(String url, Map<String, Object> params, Map<String, String> headers) {
        HttpPost req = new ProgressReportingHttpPost(url);
        return postOrPutMultipart(params, headers, req);
    }

    public static HttpUriRequest putMultipart(String url, Map<String, Object> params, Map<String, String> headers) {
        ProgressReportingHttpPut req = new ProgressReportingHttpPut(url);
        return postOrPutMultipart(params, headers, req);
    }

    /**
     * Adds one part per params entry in the map's iteration order. FileAttachment values become
     * file parts, and any other value becomes a UTF-8 text part of its toString(). A text part
     * that fails to encode is logged and left out, and the request is still built.
     */
    private static HttpUriRequest postOrPutMultipart(Map<String, Object> params, Map<String, String> headers,
            HttpEntityEnclosingRequestBase wrappingRequest) {
        if (headers != null) {
            wrappingRequest.setHeaders(headers(headers));
        }
        Charset charset = Charset.forName("UTF-8");
        ProgressReportingMultipartEntity entity = new ProgressReportingMultipartEntity(mode, charset);
        Set<Entry<String, Object>> entries = params.entrySet();
        for (Entry<String, Object> entry : entries) {
            if (entry.getValue() instanceof FileAttachment) {
                FileAttachment attachment = (FileAttachment) entry.getValue();
                entity.addPart(entry.getKey(), attachment.getFileBody());
            } else {
                try {
                    entity.addPart(entry.getKey(), new StringBody(entry.getValue().toString(), charset));
                } catch (UnsupportedEncodingException e) {
                    BaseApp.logError(e.toString());
                }
            }
        }
        wrappingRequest.setEntity(entity);
        return wrappingRequest;
    }

    private static String appendGetParams(String url, Map<String, Object> params) {
        if (params != null) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url += "&";
            }
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            Set<Entry<String, Object>> entries = params.entrySet();
            for (Entry<String, Object> entry : entries) {
                NameValuePair pair = new BasicNameValuePair(entry.getKey(), entry.getValue().toString());
                pairs.add(pair);
            }
            // Form-encodes names and values as UTF-8 and joins the pairs with &, so {q: "a b"}
            // becomes q=a+b.
            String paramString = URLEncodedUtils.format(pairs, "utf-8");
            url += paramString;
        }
        return url;
    }

    /**
     * Each entry becomes a BasicHeader. The request's setHeaders replaces any headers it already
     * had, so the map is the full header set when the request is built.
     */
    private static Header[] headers(Map<String, String> headers) {
        ArrayList<Header> result = new ArrayList<Header>();
        Set<Entry<String, String>> entries = headers.entrySet();
        for (Entry<String, String> entry : entries) {
            result.add(new BasicHeader(entry.getKey(), entry.getValue()));
        }
        return result.toArray(new Header[result.size()]);
    }

    /**
     * Passing null detaches the current listener. The method returns false if the entity is not a
     * ProgressReportingMultipartEntity.
     */
    private static class ProgressReportingHttpPut extends HttpPut implements ProgressReporter {
        public ProgressReportingHttpPut(String url) {
            super(url);
        }

        public boolean setProgressListener(ProgressListener listener) {
            boolean result;
            HttpEntity e = getEntity();
            if (e instanceof ProgressReportingMultipartEntity) {
                if (listener == null) {
                    ((ProgressReportingMultipartEntity) e).setListener(null);
                    result = true;
                } else {
                    ProgressListener uiThreadWrapper = new UIThreadProgressListenerWrapper(listener);
                    ((ProgressReportingMultipartEntity) e).setListener(uiThreadWrapper);
                    long len = e.getContentLength();
                    // The maximum is the entity's content length narrowed to int. This call is
                    // also posted, so it reaches the listener on the handler's thread.
                    uiThreadWrapper.setMax((int) len);
                    result = true;
                }
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * Same listener wiring as ProgressReportingHttpPut, for a POST.
     */
    private static class ProgressReportingHttpPost extends HttpPost implements ProgressReporter {
        public ProgressReportingHttpPost(String url) {
            super(url);
        }

        public boolean setProgressListener(ProgressListener listener) {
            boolean result;
            HttpEntity e = getEntity();
            if (e instanceof ProgressReportingMultipartEntity) {
                if (listener == null) {
                    ((ProgressReportingMultipartEntity) e).setListener(null);
                    result = true;
                } else {
                    ProgressListener uiThreadWrapper = new UIThreadProgressListenerWrapper(listener);
                    ((ProgressReportingMultipartEntity) e).setListener(uiThreadWrapper);
                    long len = e.getContentLength();
                    uiThreadWrapper.setMax((int) len);
                    result = true;
                }
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * Each setProgress and setMax call is posted as a Runnable on BaseApp's handler. The wrapped
     * listener therefore runs on that handler's thread, in the order the calls were made.
     */
    private static class UIThreadProgressListenerWrapper implements ProgressListener {
        private final ProgressListener listener;

        private UIThreadProgressListenerWrapper(ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public void setProgress(final int progress) {
            BaseApp.getHandler().post(new Runnable() {
                @Override public void run() {
                    listener.setProgress(progress);
                }
            });
        }

        public void setMax(final int max) {
            BaseApp.getHandler().post(new Runnable() {
                @Override public void run() {
                    listener.setMax(max);
                }
            });
        }
    }
}
