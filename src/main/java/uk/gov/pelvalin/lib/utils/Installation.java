/*
 * Returns an id string for this installation: the first call writes a random UUID to a file, and
 * every call reads the file back.
 */
package uk.gov.pelvalin.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made once per installation and kept in a file in the app's files directory, so it
 * changes only when the app is reinstalled or its data cleared.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * synchronized, so two threads cannot both find the file missing and write different ids.
     */
    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try {
                // The buffer is sized from the file length, so the whole file comes back exactly
                // as it was written.
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                return new String(bytes, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so a caller gets an exception and never a new
            // id.
            throw new RuntimeException(e);
        }
    }
}
