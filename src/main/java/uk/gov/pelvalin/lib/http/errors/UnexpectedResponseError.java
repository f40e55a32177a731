/*
 * Exception whose message is looked up through BaseApp under UNEXPECTED_SERVER_RESPONSE;
 * VoidParser throws it for a non-empty body.
 */
package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

public class UnexpectedResponseError extends Exception {
    private static final long serialVersionUID = -6229632487990379303L;
    public UnexpectedResponseError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.UNEXPECTED_SERVER_RESPONSE)));
    }
}
