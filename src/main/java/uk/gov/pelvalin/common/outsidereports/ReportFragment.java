/*
 * A form fragment that lets the user attach one photo to a report, either from the camera or from
 * an image-picking screen. onCreateView adds a row of take, load and remove buttons.
 * updateButtonsState then shows either the two pick buttons or the remove button with a thumbnail,
 * driven by the photoLoaded flag. onActivityResult rotates the chosen image by its EXIF
 * orientation and has copyBitmap write a small thumbnail and a downscaled copy to two fixed files
 * under external DCIM. The remove button deletes both files, and only the flag goes into saved
 * state while the pixels stay in those files.
 */
package uk.gov.pelvalin.common.outsidereports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uk.gov.pelvalin.hfa.AppFormFragment;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.lib.app.LoadImageActivity;
import uk.gov.pelvalin.lib.ui.LinearLayoutParamsGenerator;
import uk.gov.pelvalin.lib.utils.LayoutUtils;
import uk.gov.pelvalin.lib2.BaseApp;

public class ReportFragment extends AppFormFragment {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a picker result.
     */
    private static final int INTENT_TAKE_PICTURE = 1;
    private static final int INTENT_LOAD_PICTURE = 2;

    private Button loadPhoto;
    private Button takePhoto;
    private Button removePhoto;

    /**
     * Set only after onActivityResult has written both files, or restored from saved state; the
     * remove listener clears it.
     */
    private boolean photoLoaded;

    /**
     * Fixed paths set in onAttach, so every instance shares the same two files and a new photo
     * overwrites the previous one.
     */
    private String imagePath;
    private String thumbPath;

    public boolean isPhotoLoaded() {
        return photoLoaded;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        String imageDirPath = Environment.getExternalStorageDirectory() + String.format("/DCIM/");
        imagePath = imageDirPath + "/image.jpg";
        thumbPath = imageDirPath + "/thumb.jpg";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag is saved; onCreateView reads it back and updateButtonsState reloads the
        // thumbnail from thumbPath.
        outState.putBoolean("hasPhoto", photoLoaded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The button container is as wide as the shorter side of the screen
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Using the shorter side keeps the row the same width in portrait and landscape.
        int width = Math.min(dm.widthPixels, dm.heightPixels);

        LinearLayout photoButtons = new LinearLayout(getActivity());
        photoButtons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayoutParamsGenerator.FPWC().setMargins(getHorizontalMargin(), getHorizontalMargin(), getHorizontalMargin(), 0).setWidth(width-getHorizontalMargin()*2).setGravity(Gravity.CENTER).apply(photoButtons);

        // Each pick button may take half the inner width, e.g. a 1080 px short side with a 32 px
        // margin gives (1080 - 64) / 2 = 508 px; the remove button gets no cap because it is shown
        // alone.
        int buttonMaxWidth = (int)((width - getHorizontalMargin()*2) / 2.0);

        takePhoto = new Button(getActivity());
        takePhoto.setId(nextViewId());
        takePhoto.setGravity(Gravity.CENTER);
        takePhoto.setOnClickListener(takePhotoButtonListener);
        takePhoto.setText(R.string.r_take_photo);
        takePhoto.setCompoundDrawablePadding(LayoutUtils.dipToPixels(getActivity(), 5));
        takePhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.camera, 0,0,0);
        takePhoto.setMaxWidth(buttonMaxWidth);
        photoButtons.addView(takePhoto);

        loadPhoto = new Button(getActivity());
        loadPhoto.setId(nextViewId());
        loadPhoto.setGravity(Gravity.CENTER);
        loadPhoto.setOnClickListener(loadPhotoButtonListener);
        loadPhoto.setText(R.string.r_load_photo);
        loadPhoto.setCompoundDrawablePadding(LayoutUtils.dipToPixels(getActivity(), 5));
        loadPhoto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.folder, 0, 0, 0);
        loadPhoto.setMaxWidth(buttonMaxWidth);
        photoButtons.addView(loadPhoto);

        // createRemovePhotoButton also stores the button in removePhoto, which updateButtonsState
        // needs, so it must run before the call below.
        photoButtons.addView(createRemovePhotoButton(R.string.r_remove_photo, removePhotoButtonListener));

        getLayoutView().addView(photoButtons);

        // The flag is restored before updateButtonsState so a recreated fragment shows the remove
        // button and thumbnail again.
        if (savedInstanceState != null) {
            photoLoaded = savedInstanceState.getBoolean("hasPhoto");
        }

        updateButtonsState();

        return view;
    }

    /**
     * Switches between the two button layouts; when a photo is loaded it decodes thumbPath at full
     * size into the remove button's left drawable, and a missing or unreadable file only prints a
     * stack trace, leaving the button without an image.
     */
    protected void updateButtonsState() {
        if (photoLoaded) {
            takePhoto.setVisibility(View.GONE);
            loadPhoto.setVisibility(View.GONE);
            removePhoto.setVisibility(View.VISIBLE);

            try (FileInputStream thumb = new FileInputStream(thumbPath)) {
                removePhoto.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(BitmapFactory.decodeStream(thumb)), null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            takePhoto.setVisibility(View.VISIBLE);
            loadPhoto.setVisibility(View.VISIBLE);
            removePhoto.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the remove button, keeps it in the removePhoto field and returns that same instance;
     * a subclass can pass its own label and listener.
     */
    protected Button createRemovePhotoButton(int resId, View.OnClickListener listener ) {
        removePhoto = new Button(getActivity());
        removePhoto.setId(nextViewId());
        removePhoto.setGravity(Gravity.CENTER);
        removePhoto.setOnClickListener(listener);
        removePhoto.setText(resId);
        removePhoto.setCompoundDrawablePadding(LayoutUtils.dipToPixels(getActivity(), 5));
        return removePhoto;
    }

    private View.OnClickListener takePhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write its full-size picture to imagePath, which
            // onActivityResult then reads and overwrites with the reduced copy.
            in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
            startActivityForResult(in, INTENT_TAKE_PICTURE);
        }
    };

    private View.OnClickListener loadPhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), LoadImageActivity.class);
            startActivityForResult(intent, INTENT_LOAD_PICTURE);
        }
    };

    private View.OnClickListener removePhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are switched back before the files are deleted; delete results are
            // ignored, so a file that was never written causes no error.
            photoLoaded = false;
            updateButtonsState();

            new File(imagePath).delete();
            new File(thumbPath).delete();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String resultPath = null;

        if (requestCode == INTENT_TAKE_PICTURE) {
            // Any camera result other than a cancel counts, since the image is expected at
            // imagePath rather than in data.
            if (resultCode != Activity.RESULT_CANCELED) {
                resultPath = imagePath;
            }
        } else if (requestCode == INTENT_LOAD_PICTURE) {
            if (data != null && resultCode == Activity.RESULT_OK) {
                // The picker returns a file path in the "EXTRA_IMAGE_URI" extra; it needs both
                // RESULT_OK and a data intent.
                resultPath = data.getStringExtra("EXTRA_IMAGE_URI");
            }
        }

        if (resultPath != null) {
            try {
                ExifInterface exif = new ExifInterface(resultPath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degrees = 0;
                // Only the three pure rotations are mapped; flipped or transposed orientations and
                // a missing tag leave degrees at 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds only outWidth and outHeight are filled in, so the size
                // is known without loading the pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(resultPath, options);

                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Half of 180 dp in pixels, so 90 dp; at density 2.0 this is 180 px, and a 4000 x
                // 3000 source gives scale ceil(max(22.2, 16.7)) = 23.
                int thumbSize = (int) ((180.0f * dm.density) / 2.0);
                int scale = (int) Math.ceil(Math.max((float) options.outWidth / thumbSize, (float) options.outHeight / thumbSize));

                // The thumbnail is written first because for a camera result resultPath equals
                // imagePath, and the next copy overwrites that source.
                copyBitmap(resultPath, thumbPath, scale, degrees);

                int imageSize = 1024;
                // Same rule against a 1024 px box: 4000 x 3000 gives ceil(3.9) = 4, while an 800 x
                // 600 image gives 1 and is not subsampled.
                scale = (int) Math.ceil(Math.max((float) options.outWidth / imageSize, (float) options.outHeight / imageSize));

                copyBitmap(resultPath, imagePath, scale, degrees);

                // Reached only if both copies succeeded; any exception, including out-of-memory
                // turned into IOException by copyBitmap, is logged and leaves the flag unchanged.
                photoLoaded = true;
            } catch (Exception e) {
                BaseApp.logError("" + e);
            }
        }

        updateButtonsState();
    }

    /**
     * Decodes in with scale as the sample size, rotates the bitmap by degrees through
     * createBitmap, and writes it to out as JPEG at quality 70, deleting any existing file first;
     * both bitmaps are recycled after writing.
     */
    private void copyBitmap(String in, String out, int scale, int degrees) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(in, options);
        Matrix mtx = new Matrix();
        mtx.preRotate(degrees);

        FileOutputStream fos = null;
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, false);

            File outFile = new File(out);

            if (outFile.exists()) {
                outFile.delete();
            }

            fos = new FileOutputStream(outFile);
            rotated.compress(Bitmap.CompressFormat.JPEG, 70, fos);

            rotated.recycle();
        } catch (OutOfMemoryError e) {
            // Out of memory: the output is skipped, and the caller is told so
            throw new IOException(e);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    BaseApp.logError("" + e);
                }
            }
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * For subclasses; the file holds the reduced, rotated copy only while isPhotoLoaded is true.
     */
    protected String getImagePath() {
        return imagePath;
    }
}
