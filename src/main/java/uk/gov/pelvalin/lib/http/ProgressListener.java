package uk.gov.pelvalin.lib.http;

/**
 * When driven by ProgressReportingOutputStream, setProgress receives the running byte count
 * written, not a percentage.
 */
public interface ProgressListener {

    /**
     * Report percentage progress, described as two integers of a
     * maximum total value, and the amount completed.
     *
     * @param completed considered that completed equals max if the
     *                  task is finished
     */
    void setProgress(int completed);

    /**
     * Set the maximum value relative to which the amount completed
     * is measured in setProgress().
     *
     * @param max considered that completed equals max if the
     *            task is finished
     */
    void setMax(int max);
}
