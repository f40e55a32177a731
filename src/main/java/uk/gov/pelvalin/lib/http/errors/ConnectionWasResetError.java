/*
 * Exception whose message is looked up through BaseApp under CONNECTION_WAS_RESET; StringLoader
 * records it when reading a response body fails.
 */
package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

public class ConnectionWasResetError extends Exception {
    private static final long serialVersionUID = -1368110304107278746L;

    public ConnectionWasResetError() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.CONNECTION_WAS_RESET)));
    }
}
