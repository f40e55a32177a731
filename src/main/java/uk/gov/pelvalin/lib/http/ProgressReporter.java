package uk.gov.pelvalin.lib.http;

/**
 * A false return tells the caller that no progress events will arrive for this loader.
 */
public interface ProgressReporter {

    /**
     * Set a listener which will receive progress events as the Loader makes
     * notable progress in its network task.  A typical implementation would
     * calculate a percentage based on amount completed and max value, and
     * update a progress bar.
     *
     * @param listener an object to handle progress events from the loader
     * @return <code>true</code> if the loader can handle progress events,
     *         otherwise <code>false</code>
     */
    boolean setProgressListener(ProgressListener listener);

}
