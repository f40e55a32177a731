package uk.gov.pelvalin.lib.http;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.entity.mime.content.FileBody;

/**
 * Wraps one local file as a multipart form part. filename is the name sent in the form, not taken
 * from localFilePath.
 */
public class FileAttachment {

    private FileBody fileBody;

    /**
     * A file to be uploaded, as part of a multipart form POST request.
     *
     * @param filename  the filename to associate with this attachment
     * @param mimetype  the mime type of the file content
     * @param localFilePath the file path of the file content on the local device
     * @throws java.io.FileNotFoundException
     */
    public FileAttachment(String filename, String mimetype, String localFilePath) throws FileNotFoundException {
        File f = new File(localFilePath);
        // The trailing null is the charset argument.
        fileBody = new FileBody(f, filename, mimetype, null);
    }

    FileBody getFileBody() {
        return fileBody;
    }
}
