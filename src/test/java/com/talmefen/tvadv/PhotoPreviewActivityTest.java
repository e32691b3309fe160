/*
 * Checks that PhotoPreviewActivity shows the JPEG given as its intent data, turned as its EXIF
 * orientation says and decoded no larger than the screen. show() writes a black JPEG with the
 * desktop ImageIO encoder, marks it as rotated 90 degrees, starts the activity on its file URI and
 * returns the bitmap taken from img_preview.
 */
package com.talmefen.tvadv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.talmefen.tvatv.remote.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Shows a JPEG of that size, turned a quarter by its EXIF, and gives the bitmap shown. */
    private Bitmap show(int width, int height) throws Exception {
        // The file name is fixed, and newFile fails if the file exists, so each test may call
        // show() only once; TemporaryFolder gives every test a fresh folder.
        File jpg = tmp.newFile("wide.jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        // ROTATE_90 means the stored image has to be turned a quarter turn for display, so its
        // width and height swap.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent it = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class).setData(Uri.fromFile(jpg));
        PhotoPreviewActivity a = Robolectric.buildActivity(PhotoPreviewActivity.class, it).setup().get();
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void showsPhotoTurnedAsItsExifSays() throws Exception {
        Bitmap shown = show(40, 20);
        // The stored 40x20 image is shown 20 wide and 40 high.
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }

    @Test
    public void showsLargePhotoDecodedNoLargerThanTheScreen() throws Exception {
        Bitmap shown = show(2000, 1000);
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // Stored 2000x1000 and turned, it is 1000 wide and 2000 high; its height must fit the
        // larger screen side, and the integer ratio of 2 shows the shape survived the downscaling.
        assertTrue(shown.getHeight() <= Math.max(dm.widthPixels, dm.heightPixels));
        assertEquals(2, shown.getHeight() / shown.getWidth());
    }
}
