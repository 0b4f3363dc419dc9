/*
 * Loads, scales and saves bitmaps for the app's picture screens. Every save goes through
 * saveBitmap, which asks CommonUtil for a path in the photo folder and writes a JPEG at quality
 * 90. saveBitmapImg saves a bitmap already in hand; saveUrlImage saves one after ImageLoader has
 * fetched it. getPathBitmap decodes a file and can pass the result through getBigBitmapForDisplay.
 */
package com.velrorix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * The bitmap scaled down to the screen width, keeping its shape; one that fits is returned
     * as it is.
     */
    public static Bitmap getBigBitmapForDisplay(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The bitmap is also returned unchanged when the screen width reads as 0 or less, which
        // would otherwise give a zero-width result.
        if (bitmap.getWidth() <= screenWidth || screenWidth <= 0) {
            return bitmap;
        }
        // The height keeps the ratio in integer maths: 2160x1440 on a 1080-wide screen gives
        // 1440*1080/2160 = 720. max(1, …) keeps a very wide image at least one pixel tall.
        int height = Math.max(1, bitmap.getHeight() * screenWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
    }

    /**
     * Saves the bitmap as a JPEG in the app's photo folder and returns its path, or null when it
     * could not be saved.
     */
    public static String saveBitmapImg(Bitmap bitmap) {
        return bitmap == null ? null : saveBitmap(bitmap, System.currentTimeMillis() + ".jpg");
    }

    private static String saveBitmap(Bitmap bitmap, String fileName) {
        String path = CommonUtil.getImageSavePath(fileName);
        // No save location from CommonUtil counts as a failed save.
        if (path == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // A false from compress also yields null, so the caller only gets a path after a
            // successful write.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? path : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The image at path, or null; with fitScreen scaled down to the screen width.
     */
    public static Bitmap getPathBitmap(Context context, String path, boolean fitScreen) {
        if (path == null) {
            return null;
        }
        // decodeFile gives null for a missing or unreadable file, and getBigBitmapForDisplay
        // passes null through.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return fitScreen ? getBigBitmapForDisplay(bitmap, context) : bitmap;
    }

    /**
     * Loads the image at url and saves it in the app's photo folder as fileName (a name from the
     * time when null), telling the result by a toast.
     */
    public static void saveUrlImage(final Context context, String url, final String fileName) {
        ImageLoaderUtil.getImageLoaderInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load without a bitmap counts as a failed save. The toast shows the
                // saved path, or the same failure message that onLoadingFailed shows.
                String path = loadedImage == null ? null
                        : saveBitmap(loadedImage, fileName != null ? fileName : System.currentTimeMillis() + ".jpg");
                Toast.makeText(context, path != null ? "图片已保存至" + path : "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
