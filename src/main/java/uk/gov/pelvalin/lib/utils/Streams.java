/*
 * Collects the bytes of an input stream into an array.
 */
package uk.gov.pelvalin.lib.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class Streams {

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readFully(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads up to 4096 bytes per call; the finally block closes the stream even when a
            // read throws.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            is.close();
        }
    }
}
