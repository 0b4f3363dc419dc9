/*
 * Produces a blurred copy of a bitmap, optionally downscaled to a given width, using the
 * RenderScript support library's intrinsic blur. createBg wraps this with a per-url cache and
 * returns the stored result for any url seen before. recycle(url) frees that entry and drops it,
 * after which the bitmap handed out for that url must not be drawn.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import java.util.ArrayList;

/**
 * Blurs bitmaps with RenderScript and caches each blurred result by url in mBgList until recycle(url)
 * frees it.
 */
public class BlurHelper {

    /**
     * Blurs at the source's full size.
     */
    public Bitmap blurBitmap(Context context, Bitmap bitmap) {
        return this.blurBitmap(context, bitmap, bitmap.getWidth());
    }

    public Bitmap blurBitmap(Context context, Bitmap bitmap, int width) {
        int w = width;
        int h;
        // A width outside 1..source width falls back to the full source size. Otherwise the height
        // keeps the aspect ratio, e.g. a 1080x1920 source at width 540 gives 540x960.
        if (w > 0 && w <= bitmap.getWidth()) {
            h = bitmap.getHeight() * w / bitmap.getWidth();
        } else {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }
        Bitmap outBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        try {
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // When getConfig() returns null, blurring is skipped and the original bitmap is
            // returned unchanged. Any exception along the way gives the same result.
            if (bitmap.getConfig() != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, false);
                Allocation allIn = Allocation.createFromBitmap(rs, scaled);
                Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
                // 25 is the largest radius ScriptIntrinsicBlur accepts.
                blurScript.setRadius(25.0F);
                blurScript.setInput(allIn);
                blurScript.forEach(allOut);
                allOut.copyTo(outBitmap);
                rs.destroy();
                bitmap = outBitmap;
            }
        } catch (Exception e) {
            // 模糊失败时返回原图
        }
        return bitmap;
    }

    public Bitmap createBg(String url, Context context, Bitmap bitmap, int width) {
        for (BlurHelper.BgType bg : this.mBgList) {
            // A cache hit returns the stored bitmap even if width or the source bitmap differ from
            // the first call.
            if (url.equals(bg.url)) {
                return bg.blurBg;
            }
        }

        BlurHelper.BgType item = new BlurHelper.BgType();
        item.url = url;
        item.blurBg = this.blurBitmap(context, bitmap, width);
        // When the blur did not happen, the caller's own bitmap comes back. It is not cached, so
        // recycle(url) can never recycle it.
        if (item.blurBg != bitmap) {
            this.mBgList.add(item);
        }
        return item.blurBg;
    }

    public void recycle(String url) {
        for (BlurHelper.BgType bg : this.mBgList) {
            if (bg.url.equals(url)) {
                bg.blurBg.recycle();
                bg.blurBg = null;
                this.mBgList.remove(bg);
                // Leaving the loop right after remove avoids a ConcurrentModificationException
                // from the for-each iterator.
                break;
            }
        }
    }

    private ArrayList<BlurHelper.BgType> mBgList = new ArrayList<>();

    private class BgType {
        Bitmap blurBg;
        String url;

    }

}
