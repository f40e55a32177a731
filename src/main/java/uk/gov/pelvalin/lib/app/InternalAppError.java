/*
 * Unchecked exception whose message is the app-specific internal-error string, looked up by
 * resource id from BaseApp at construction.
 */
package uk.gov.pelvalin.lib.app;

import uk.gov.pelvalin.lib2.BaseApp;

public class InternalAppError extends RuntimeException {

    private static final long serialVersionUID = -4465187671192792176L;

    public InternalAppError() {
        super(BaseApp.getBaseApp().getString(
                BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.INTERNAL_ERROR)));
    }
}
