/*
 * Checks that the album helper reads images from the media store, groups them by bucket and
 * attaches thumbnails. MediaProvider stands in for the store: it keeps the inserted rows per URI
 * path and answers queries with the requested columns. The test inserts three images in two
 * buckets plus one thumbnail row for the first image. It then expects two buckets, each holding
 * its images in insertion order, with a thumbnail path only where a thumbnail row exists.
 */
package com.velrorix.ui.adapter.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlbumHelperTest {

    /** The phone's media store for the test: keeps the inserted rows per path and returns them. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are kept per URI path, so images and thumbnails live in separate lists.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Creates the list for a path on its first insert.
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
            ContentValues row = new ContentValues(values);
            // Ids start at 1 and follow the insert order; the first image gets 1, so the returned
            // URI ends in the same id.
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            rows.add(row);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The selection, its args and the order are ignored, so every row of the path comes
            // back in insertion order; a path with nothing inserted gives an empty cursor.
            for (ContentValues row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column that was never inserted for this row comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Inserts one image row with its file path and bucket id and name, returning the URI with its
     * new id.
     */
    private static Uri insertImage(ContentResolver resolver, String path, String bucketId, String bucketName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void picturesAreGroupedByFolderWithTheirThumbnails() {
        // Registers the provider under the media store authority, so the resolver's calls on the
        // external image and thumbnail URIs reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri first = insertImage(resolver, "/sdcard/DCIM/Camera/a.jpg", "11", "Camera");
        insertImage(resolver, "/sdcard/Pictures/Screenshots/b.png", "22", "Screenshots");
        insertImage(resolver, "/sdcard/DCIM/Camera/c.jpg", "11", "Camera");
        ContentValues thumb = new ContentValues();
        // Links the thumbnail to the first image through that image's id, which is 1 here.
        thumb.put(MediaStore.Images.Thumbnails.IMAGE_ID, ContentUris.parseId(first));
        thumb.put(MediaStore.Images.Thumbnails.DATA, "/sdcard/DCIM/.thumbnails/a.jpg");
        resolver.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumb);

        List<ImageBucket> buckets = AlbumHelper.getHelper(context).getImagesBucketList(true);

        assertEquals(2, buckets.size());
        // Camera is expected first, and both of its images appear in the order they were inserted.
        ImageBucket camera = buckets.get(0);
        assertEquals("Camera", camera.getBucketName());
        assertEquals(2, camera.getImageList().size());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", camera.getImageList().get(0).getImagePath());
        assertEquals("/sdcard/DCIM/.thumbnails/a.jpg", camera.getImageList().get(0).getThumbnailPath());
        assertEquals("/sdcard/DCIM/Camera/c.jpg", camera.getImageList().get(1).getImagePath());
        // c.jpg has no thumbnail row, so its thumbnail path stays null.
        assertNull(camera.getImageList().get(1).getThumbnailPath());
        assertEquals("Screenshots", buckets.get(1).getBucketName());
        assertEquals(1, buckets.get(1).getImageList().size());
    }
}
