/*
 * Reads the device's pictures from MediaStore and groups them by folder. getHelper returns one
 * shared instance; getImagesBucketList builds the grouping once and caches it until asked to
 * refresh. Building takes two queries: first a map from image id to thumbnail path, then every
 * image, each added to its folder's bucket with its thumbnail looked up by id.
 */
package com.velrorix.ui.adapter.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机相册（MediaStore 的图片和缩略图），按文件夹分组
 */
public class AlbumHelper {
    /**
     * A single shared instance, created lazily under the class lock in getHelper.
     */
    private static AlbumHelper instance;
    private ContentResolver resolver;
    private List<ImageBucket> bucketList;

    public static synchronized AlbumHelper getHelper(Context context) {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        // Set again on every call. Using the application context keeps the static instance from
        // holding on to the caller's context.
        instance.resolver = context.getApplicationContext().getContentResolver();
        return instance;
    }

    /**
     * 第一次调用或 refresh 为 true 时重新读取相册，否则返回上次的结果
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Both methods are synchronized on the instance, so two refreshes cannot interleave. Every
        // caller gets the same cached list object.
        if (refresh || bucketList == null) {
            bucketList = buildBucketList();
        }
        return bucketList;
    }

    private List<ImageBucket> buildBucketList() {
        // Keys are image ids as strings, matched below against each image's _ID column.
        HashMap<String, String> thumbnails = new HashMap<String, String>();
        Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
        // With no thumbnail cursor the map stays empty. Images are still listed, each with a null
        // thumbnail path.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // If two thumbnail rows share one image id, the later row replaces the earlier
                // one.
                thumbnails.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }

        // LinkedHashMap keeps the buckets in the order their first image appears in the query, and
        // the returned list follows that order.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        // With no image cursor the result is an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(2);
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    // A bucket takes the display name of the first image seen in it.
                    bucket = new ImageBucket(cursor.getString(3));
                    buckets.put(bucketId, bucket);
                }
                // get returns null for an image that has no thumbnail row, so that item's
                // thumbnail path is null.
                bucket.getImageList().add(new ImageItem(cursor.getString(1), thumbnails.get(cursor.getString(0))));
            }
            cursor.close();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
