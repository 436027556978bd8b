/*
 * Robolectric tests of the photo gallery and of its asset sharing. Before each test the media
 * store authority is given to MediaStoreStandIn and the ImageCache singleton is reset, so no
 * decoded bitmap carries over. AsyncTask bodies are also made to run on the calling thread, so a
 * decode finishes once the main looper idles. The tests drive the grid, the detail screen and the
 * context menu, and query the asset content provider and the file provider directly, as another
 * app would.
 */
package com.taltatec.btslyrics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * One asset path that serves as the ImageCache key, the image view tag and the tail of
     * RED_URI.
     */
    private static final String RED = "Gallery205316/gallery_2/red.jpg";
    /**
     * The provider authority followed by the asset path RED.
     */
    private static final Uri RED_URI = Uri.parse("content://com.taltatec.btslyrics.provider.FileAssetProvider/" + RED);
    private Application app;
    private File exports;

    /**
     * The device's media store as this app's era had it: Robolectric's own refuses the _data
     * column that the export registers.
     */
    public static final class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A null cursor, so any lookup finds nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Every insert returns id 1 appended to the given Uri, so the test can predict the
         * exported Uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void decodeAtOnce() {
        app = RuntimeEnvironment.getApplication();
        // Registered under MediaStore.AUTHORITY, so the gallery's media store writes reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The folder where exported photos are expected; the wallpaper tests check for files in
        // it.
        exports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BTS Lyrics");
        // Clearing the static singleton keeps decoded bitmaps from one test out of the next.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        // Runs each AsyncTask body on the calling thread. onPostExecute still waits for the main
        // looper, which is why the tests call idle.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private static int bitmapWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static RoboMenuItem menuItem(int group, int position) {
        // The item id is the photo position and the group picks the action in the tests below.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    private byte[] read(InputStream in) throws Exception {
        // Sized by available() and filled by one read; the assert fails if that read returns fewer
        // bytes.
        byte[] data = new byte[in.available()];
        assertEquals(data.length, in.read(data));
        in.close();
        return data;
    }

    @Test
    public void theGridShowsEachThumbnailAndATapOpensItsPhoto() {
        Gallery205316 gallery = Robolectric.setupActivity(Gallery205316.class);
        // Idling lets the thumbnail decodes deliver their images to the grid.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.recycler);
        // Three photos, each decoded at a width of 96.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(96, bitmapWidth((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)));
        }
        // Tapping the third cell must open the detail screen with index_position 2.
        grid.getChildAt(2).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery205316_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("index_position", -1));

        // The detail screen is built from the recorded intent itself, so it reads the same extra.
        Gallery205316_Content content = Robolectric.buildActivity(Gallery205316_Content.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = (ImageView) content.findViewById(R.id.photo);
        // Index 2 resolves to blue.jpg in the photo file array, and the tag is the full asset
        // path.
        assertEquals("Gallery205316/gallery_2/blue.jpg", photo.getTag());
        assertEquals(96, bitmapWidth(photo));
    }

    @Test
    public void decodedPhotosStayWithinTheBitmapLimits() {
        int width = BitmapLimits.maxBitmapWidth;
        // A 40-pixel width limit forces a larger sample size; the finally block restores the
        // static for later tests.
        BitmapLimits.maxBitmapWidth = 40;
        try {
            ImageView view = new ImageView(app);
            view.setTag(RED);
            // The first load misses, so null comes back and a decode starts.
            assertNull(ImageCache.get(app).load(RED, new ImageLoadRequest(view, RED)));
            shadowOf(Looper.getMainLooper()).idle();
            // After idling, the request has set the decoded image, and its width of 24 fits the
            // lowered limit of 40.
            assertEquals(24, bitmapWidth(view));
            // The second load is a hit and returns the cached drawable at once.
            assertNotNull(ImageCache.get(app).load(RED, new ImageLoadRequest(view, RED)));
        } finally {
            BitmapLimits.maxBitmapWidth = width;
        }
    }

    @Test
    public void setAsWallpaperExportsThePhotoAndOffersSetAs() {
        Gallery205316 gallery = Robolectric.setupActivity(Gallery205316.class);
        // Group 1 item 0 sets the first photo as wallpaper; without the write permission, the
        // gallery requests it with code 2.
        gallery.onContextItemSelected(menuItem(1, 0));
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Drains any start left by the request, so the next checks see only later starts.
        shadowOf(app).getNextStartedActivity();

        // An empty result, as when the request is interrupted, and a denial must both start
        // nothing.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only a grant exports the photo and offers a chooser of apps that accept ATTACH_DATA.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The data is the Uri that MediaStoreStandIn.insert returned, id 1, so the export was
        // registered in the media store before the chooser opened.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), setAs.getData());
        // The export is written as wallpaper.jpg in the exports folder.
        assertTrue(new File(exports, "wallpaper.jpg").exists());

        // With the permission already held, the second export goes ahead at once. It gets a new
        // name, wallpaper1.jpg, instead of overwriting the first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onContextItemSelected(menuItem(1, 1));
        assertTrue(new File(exports, "wallpaper1.jpg").exists());
    }

    @Test
    public void withoutASetAsAppTheWallpaperIsSetDirectly() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes a start fail when no activity resolves, so the set-as chooser
        // finds no app and the gallery sets the wallpaper directly.
        shadowOf(app).checkActivities(true);
        Gallery205316 gallery = Robolectric.setupActivity(Gallery205316.class);
        gallery.onContextItemSelected(menuItem(1, 0));
        // No toast yet: the success message waits for the wallpaper change broadcast.
        assertNull(ShadowToast.getLatestToast());
        // The wallpaper change broadcast is sent by hand, and the gallery's receiver shows the
        // success toast once the looper idles.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersThePhotosContentUri() {
        Gallery205316 gallery = Robolectric.setupActivity(Gallery205316.class);
        // Group 3 item 0 shares the first photo, red.jpg.
        gallery.onContextItemSelected(menuItem(3, 0));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is the asset provider's content Uri, not a file Uri.
        assertEquals(RED_URI, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void otherAppsQueryAndOpenAssetsByContentUri() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Even when queried with no projection, the provider returns the display name and size
        // columns.
        Cursor cursor = resolver.query(RED_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("red.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        byte[] expected = read(app.getAssets().open(RED));
        // The size column must equal the asset's byte length.
        assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", resolver.getType(RED_URI));
        // openInputStream must yield exactly the asset's bytes.
        assertArrayEquals(expected, read(resolver.openInputStream(RED_URI)));
        cursor.close();

        Uri missing = Uri.parse("content://com.taltatec.btslyrics.provider.FileAssetProvider/Gallery205316/none.jpg");
        cursor = resolver.query(missing, null, null, null, null);
        // For a missing asset, the cursor has no size column at all rather than a size of zero.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The provider's message names the Uri that could not be opened.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    @Test
    public void anExportedFileIsServedByTheFileProvider() throws Exception {
        // A file in external storage's Pictures folder, the location the file provider is checked
        // against here.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        File file = new File(pictures, "exported.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();
        // The authority of the app's file provider.
        Uri uri = FileProvider.getUriForFile(app, "com.taltatec.btslyrics.fileprovider", file);
        assertArrayEquals(new byte[] {1, 2, 3}, read(app.getContentResolver().openInputStream(uri)));
        // The path starts with the provider's /pictures name for that folder, not the real
        // directory path.
        assertEquals("/pictures/exported.jpg", uri.getPath());
    }
}
