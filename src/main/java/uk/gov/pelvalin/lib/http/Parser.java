package uk.gov.pelvalin.lib.http;

/**
 * Data parser which converts the content of an HTTP response, given
 * as a string, into data used by the app, for example a collection
 * object model parsed from xml, or a JSON object.
 *
 * @param <D> the type of parsed data that will be returned.
 */
public interface Parser<D> {
    /**
     * Any exception type may be thrown, so callers must handle Exception.
     */
    D parseResponse(String content) throws Exception;
}
