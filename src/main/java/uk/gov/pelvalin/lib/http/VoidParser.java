/*
 * Accepts only a null or empty response body, returning null, and throws UnexpectedResponseError
 * for any other text.
 */
package uk.gov.pelvalin.lib.http;

import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class VoidParser implements Parser<Void>{
    public Void parseResponse(String response) throws Exception {
        if (response != null && response.length()!= 0) {
            throw new UnexpectedResponseError();
        }
        return null;
    }
}
