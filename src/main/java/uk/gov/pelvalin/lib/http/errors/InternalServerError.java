/*
 * Server-failure exception whose message is looked up through BaseApp under INTERNAL_SERVER_ERROR
 * when the error is constructed.
 */
package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

public class InternalServerError extends Exception {
    private static final long serialVersionUID = -6393657926326756440L;

    public InternalServerError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.INTERNAL_SERVER_ERROR)));
    }
}
