/*
 * Activity that shows the image file named by its launching intent's data URI, scaled down to
 * about screen size and turned upright from its EXIF orientation tag.
 */
package com.talmefen.tvadv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.talmefen.tvatv.remote.R;

import java.io.IOException;

public class PhotoPreviewActivity extends Activity {

    ImageView imgPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dv_photo_preview);
        imgPhoto = (ImageView) findViewById(R.id.img_preview);

        Uri u = getIntent().getData();
        // The URI's path is used directly as a file path, so the intent must carry a URI whose
        // path is a readable file.
        String path = u.getPath();
        int rotationDegrees = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations are handled; mirrored or other orientations, and a
            // failure to read EXIF data, leave the image unrotated.
            switch (orien) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationDegrees = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationDegrees = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // decode no larger than the screen: a full-size photo and its turned copy can use up the heap
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screen = Math.max(dm.widthPixels, dm.heightPixels);
        ops.inSampleSize = 1;
        // Doubles the sample size until the longer side fits within the screen's longer side: a
        // 4000-pixel side on a 1920 screen tries 1 and 2, then stops at 4, decoding 1000 pixels.
        while (Math.max(ops.outWidth, ops.outHeight) / ops.inSampleSize > screen) {
            ops.inSampleSize *= 2;
        }
        ops.inJustDecodeBounds = false;
        Bitmap bm0 = BitmapFactory.decodeFile(path, ops);
        if (rotationDegrees == 0) {
            imgPhoto.setImageBitmap(bm0);
        } else {
            Matrix mt = new Matrix();
            mt.setRotate(rotationDegrees);
            // Rotating makes a new bitmap, so the decoded one is recycled right after to free its
            // pixels.
            Bitmap bm1 = Bitmap.createBitmap(bm0, 0, 0, bm0.getWidth(), bm0.getHeight(), mt, false);
            bm0.recycle();
            imgPhoto.setImageBitmap(bm1);
        }
    }

    /**
     * Posts the toast to the UI thread, so it may be called from any thread.
     */
    void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PhotoPreviewActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
