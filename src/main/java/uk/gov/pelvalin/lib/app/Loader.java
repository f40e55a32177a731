/*
 * Contract for a background job that reports to one listener and can be paused, resumed or
 * abandoned.
 */
package uk.gov.pelvalin.lib.app;

public interface Loader<D> {
    void setListener(OnLoaderResultListener<D> onLoaderResultListener);
    void start();
    boolean isFinished();
    boolean isPaused();
    void pause();
    void resume();
    void abandon(boolean cancel);
    void deliverResult();
}
