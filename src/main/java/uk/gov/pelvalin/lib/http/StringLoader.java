/*
 * Reads an HTTP response body fully into a String and hands it to a Parser to produce the loader's
 * result. Read failures and parser exceptions are both recorded with setError, and the method then
 * returns null. All other logging is switched off by the DEBUG flags.
 */
package uk.gov.pelvalin.lib.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;

import uk.gov.pelvalin.lib.http.errors.ConnectionWasResetError;
import uk.gov.pelvalin.lib.utils.Streams;
import uk.gov.pelvalin.lib2.BaseApp;

public class StringLoader<D> extends AbstractLoader<D> {
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_HEADERS = false;

    private Parser<D> responseParser;

    public StringLoader(HttpUriRequest request, Parser<D> responseParser) {
        super(request);
        this.responseParser = responseParser;
    }

    /**
     * A null stream skips reading, but the parser is still called, with null.
     */
    public D parseResponse (InputStream is) {
        D parsed = null;
        String string = null;
        if (is != null) {
            byte[] bytes;
            try {
                bytes = Streams.readFully(is);
            } catch (IOException e) {
                BaseApp.logError("StringLoader " + this.hashCode() + " couldn't read response: " + e);
                ConnectionWasResetError error = new ConnectionWasResetError();
                setError(error);
                // Returns before parsing, so the parser never sees a partly read body.
                return parsed;
            }
            // Decodes with the platform default charset, not any charset named in the response
            // headers.
            string = new String(bytes);
            if (DEBUG) {
                BaseApp.log("StringLoader " + this.hashCode() + " status code: " + getResponseStatusCode());
            }
            if (DEBUG_HEADERS) {
                BaseApp.log("StringLoader " + this.hashCode() + " headers: ");
                Header[] headers = getResponseHeaders();
                for (Header header : headers) {
                    BaseApp.log(header.getName() + " => " + header.getValue());
                }
            }
            if (DEBUG) {
                if (!isAbandoned() ){
                    BaseApp.log("StringLoader " + this.hashCode() + " result: " + string);
                } else {
                    if (DEBUG) BaseApp.logi("StringLoader " + this.hashCode() + " (abandoned) result: " + string);
                }
            }
        }
        // Without a parser the result is always null.
        if (responseParser != null) {
            try {
                parsed = responseParser.parseResponse(string);
            } catch (Exception e) {
                setError(e);
            }
        }
        return parsed;
    }

    /**
     * A loader counts as abandoned once it has no listener; only the debug log uses this.
     */
    private boolean isAbandoned() {
        return getListener() == null;
    }
}
