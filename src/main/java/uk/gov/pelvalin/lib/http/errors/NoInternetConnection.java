/*
 * Exception whose message is looked up through BaseApp under NO_INTERNET_CONNECTION when the error
 * is constructed.
 */
package uk.gov.pelvalin.lib.http.errors;

import uk.gov.pelvalin.lib2.BaseApp;

public class NoInternetConnection extends Exception {
    private static final long serialVersionUID = 7975545234871049619L;

    public NoInternetConnection() {
        super(BaseApp.getBaseApp().getString(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.NO_INTERNET_CONNECTION)));
    }
}
