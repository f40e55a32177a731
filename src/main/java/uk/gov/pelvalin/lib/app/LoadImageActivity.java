/*
 * Lets the user pick an image from the device media store and returns its file path to the caller.
 * onCreate opens the system picker straight away. onActivityResult then looks up the data column
 * for the chosen content URI. It finishes with RESULT_OK and the path in EXTRA_IMAGE_URI, or with
 * RESULT_CANCELED when nothing was picked or the lookup throws.
 */
package uk.gov.pelvalin.lib.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import uk.gov.pelvalin.lib2.BaseApp;

/**
 * Performs image loading.
 */
public class LoadImageActivity extends BaseActivity {
    /**
     * Request code checked in onActivityResult, so results from any other request are ignored
     * here.
     */
    private static final int SELECT_IMAGE = 2010;
    public static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseApp.getBaseApp().getAppSpecificValue(BaseApp.AppSpecificValue.PHOTO_BROWSER_LAYOUT));
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhotoIntent, SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == SELECT_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                try {
                    Cursor cursor;
                    String filePath;
                    // Asks only for the file path column of the picked item. If the cursor is null
                    // or empty, a later step throws and the catch below cancels the result.
                    cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
                    try {
                        cursor.moveToFirst();
                        filePath = cursor.getString(0);
                    } finally {
                        cursor.close();
                    }
                    Intent in = new Intent();
                    in.putExtra(EXTRA_IMAGE_URI, filePath);
                    setResult(RESULT_OK, in);
                    finish();
                } catch (Exception e) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
