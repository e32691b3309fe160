/*
 * Checks ScreencapUtil, which keeps screen captures as numbered JPEG files in a Screencap folder
 * of the app's data directory and moves them to a VcMobile gallery folder on external storage. The
 * first test adds captures, reads them back by index and reopens the store from disk. It then
 * moves the captures to the gallery through a MediaStore provider that records each insert. The
 * second test points the data directory at a secondary user's path and blocks the gallery folder,
 * so the move cannot copy anything.
 */
package com.talmefen.tvatv.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.talmefen.tvatv.mobile.TvatvApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreencapUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void capturesAreKeptByIndexThenMovedToTheGallery() {
        ScreencapUtil caps = ((TvatvApplication) RuntimeEnvironment.getApplication()).getScreencap();
        // Clearing first makes the returned indices start at 0.
        caps.clear();
        assertEquals(0, caps.addBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertEquals(1, caps.addBitmap(Bitmap.createBitmap(32, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(2, caps.getCount());
        assertEquals(20, caps.getBitmap(1).getHeight());
        assertTrue(caps.getBitmapPath(0).endsWith("/Screencap/0.jpg"));
        // Indices outside 0 to count minus 1 give null rather than throwing, as index 2 and index
        // -1 show.
        assertNull(caps.getBitmap(2));
        assertNull(caps.getBitmapPath(-1));
        // A new start finds the captures on disk again.
        assertEquals(2, new ScreencapUtil(RuntimeEnvironment.getApplication()).getCount());

        // Registering the recorder under the media store authority makes every gallery insert land
        // in media.rows.
        MediaStoreOfOldAndroid media = new MediaStoreOfOldAndroid();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        caps.moveToGallery();
        assertEquals(0, caps.getCount());
        // After the move, both the in-memory count and the data folder's Screencap directory are
        // empty.
        assertEquals(0, new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "Screencap").list().length);
        File gallery = new File(Environment.getExternalStorageDirectory(), "VcMobile");
        assertEquals(2, media.rows.size());
        // Each row names a non-empty file in the gallery folder and gives that file's path in
        // _data.
        for (ContentValues row : media.rows)
            assertTrue(new File(gallery, row.getAsString("_display_name")).length() > 0
                    && row.getAsString("_data").startsWith(gallery.getPath()));
    }

    @Test
    public void capturesOfAnotherUserStayInItsDataFolderWhenTheGalleryCannotTakeThem() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The app's data folder as the system gives it to a secondary user.
        File data = new File(tmp.getRoot(), "data/user/10/" + app.getPackageName());
        // Pointing dataDir at a temporary path makes the new ScreencapUtil keep its files there.
        app.getApplicationInfo().dataDir = data.getPath();
        ScreencapUtil caps = new ScreencapUtil(app);
        assertEquals(0, caps.addBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        File shot = new File(caps.getBitmapPath(0));
        assertEquals(new File(data, "Screencap/0.jpg"), shot);

        // A plain file where the gallery folder should be: no copy can be made there.
        File gallery = new File(Environment.getExternalStorageDirectory(), "VcMobile");
        // Removes any gallery folder left behind before a plain file takes its name.
        FileUtils.deleteQuietly(gallery);
        FileUtils.writeStringToFile(gallery, "not a folder", "UTF-8");
        caps.moveToGallery();
        // With no copy possible, the capture stays on disk, still counted and still decodable at
        // its 48-pixel height.
        assertTrue(shot.length() > 0);
        assertEquals(1, caps.getCount());
        assertEquals(48, caps.getBitmap(0).getHeight());
    }

    /** The media store of the Android versions the app targets, which take a row's file path in _data. */
    static class MediaStoreOfOldAndroid extends ContentProvider {
        /**
         * Every ContentValues passed to insert, in call order.
         */
        List<ContentValues> rows = new ArrayList<ContentValues>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Records the values and returns the URI with the row's 1-based position appended as its
         * id, so the first insert gets id 1.
         */
        public Uri insert(Uri uri, ContentValues values) { rows.add(values); return ContentUris.withAppendedId(uri, rows.size()); }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
