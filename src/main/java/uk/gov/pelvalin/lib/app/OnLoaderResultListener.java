/*
 * Callbacks for the outcome of a loader: either one result value or one exception.
 */
package uk.gov.pelvalin.lib.app;

public interface OnLoaderResultListener<D> {
    void onLoaderResult(Loader<D> loader, D result);
    void onLoaderError(Loader<D> loader, Exception error);
}
