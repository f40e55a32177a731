package uk.gov.pelvalin.lib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * A multipart HTTP entity that reports the number of bytes written so far to an optional
 * ProgressListener while the request body is sent. writeTo wraps the output in a
 * ProgressReportingOutputStream fed by wrapper, which forwards only while a listener is set and
 * remembers the last value so that a newly set listener starts from it. It also tracks whether
 * every part is a StringBody, so that debugGetContent can render the body as text for logging.
 */
class ProgressReportingMultipartEntity extends MultipartEntity {

    private ProgressListener listener;

    /**
     * Updated only while a listener is set; setListener replays it.
     */
    private int lastProgress;

    public ProgressReportingMultipartEntity() {
        super();
    }

    public ProgressReportingMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset) {
        super(mode, boundary, charset);
    }

    public ProgressReportingMultipartEntity(final HttpMultipartMode mode, final Charset charset) {
        super(mode, null, charset);
    }

    /**
     * Cleared for good once any part other than a StringBody is added.
     */
    private boolean debuggable = true;

    private ProgressListener wrapper = new ProgressListener() {
        @Override
        public void setProgress(final int progress) {
            if (listener != null) {
                listener.setProgress(progress);
                lastProgress = progress;
            }
        }

        @Override
        public void setMax(final int max) {
            if (listener != null) {
                listener.setMax(max);
            }
        }
    };

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // Each write reports the cumulative byte count through wrapper.
        super.writeTo(new ProgressReportingOutputStream(outstream, wrapper));
    }

    @Override
    public void addPart(FormBodyPart bodyPart) {
        super.addPart(bodyPart);
        if (!(bodyPart.getBody() instanceof StringBody)) {
            debuggable = false;
        }
    }

    @Override
    public void addPart(String name, ContentBody contentBody) {
        super.addPart(name, contentBody);
        if (!(contentBody instanceof StringBody)) {
            debuggable = false;
        }
    }

    public String debugGetContent() {
        String s;
        if (debuggable && this.isRepeatable()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Writes through super.writeTo, bypassing the progress stream, so rendering for
                // debug reports no progress; the repeatable check keeps the body sendable after
                // this write.
                super.writeTo(baos);
            } catch (IOException e) {
                BaseApp.logError("error creating debug string for " + this);
            }
            // After an IOException, whatever was written before the failure is returned.
            s = baos.toString();
        }
        else {
            s = "<not debuggable, contains non-StringBody parts>";
        }
        return s;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
        // Sends the new listener the last progress value at once; with a null listener nothing is
        // sent.
        wrapper.setProgress(lastProgress);
    }
}
