/*
 * Timeout exception whose message is looked up through BaseApp under CONNECTION_TIMEOUT_ERROR when
 * the error is constructed.
 */
package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

public class ConnectionTimeoutError extends Exception {
    private static final long serialVersionUID = 3823993691764127031L;

    public ConnectionTimeoutError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.CONNECTION_TIMEOUT_ERROR)));
    }
}
