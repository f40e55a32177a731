package uk.gov.pelvalin.lib.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes every byte through to the wrapped stream and reports the running total of bytes written
 * to the listener after each write.
 */
class ProgressReportingOutputStream extends FilterOutputStream {

    private final ProgressListener listener;

    private long transferred;

    public ProgressReportingOutputStream(final OutputStream out, ProgressListener listener) {
        super(out);
        this.listener = listener;
        transferred = 0;
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        out.write(b, off, len);
        // FilterOutputStream.write(byte[]) calls this method, so whole arrays are counted once
        // here; the total is cast to int when reported, so it wraps past Integer.MAX_VALUE bytes.
        transferred += len;
        if (listener != null) {
            listener.setProgress((int) transferred);
        }
    }

    public void write(final int b) throws IOException {
        out.write(b);
        transferred++;
        if (listener != null) {
            listener.setProgress((int) transferred);
        }
    }
}
