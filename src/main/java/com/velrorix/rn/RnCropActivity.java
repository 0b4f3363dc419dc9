/*
 * Runs the whole crop in onCreate, on the main thread, with no layout of its own, then finishes at
 * once with the result. The input is decoded in full, the largest centered area of the requested
 * shape is cut out, and the result is scaled down only when it is larger than a set maximum.
 * RnMainActivity starts it for result with request code 69 and reads the JPEG from the output it
 * passed in.
 */
package com.velrorix.rn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片: cuts the middle of the picture at InputUri to the AspectRatioX:AspectRatioY shape,
 * scales it down to at most MaxSizeX by MaxSizeY and writes it as JPEG to OutputUri (a file), then
 * finishes with RESULT_OK; RESULT_CANCELED when the picture can not be read or written. The
 * callers read the picture back from their OutputUri.
 */
public class RnCropActivity extends Activity {
    /**
     * These key strings must match the ones RnMainActivity.crop writes into the extras.
     */
    private static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    private static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    private static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    private static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    private static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    private static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    private static final String EXTRA_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    /**
     * The settings every crop starts from; the caller adds the picture, the output and the shape.
     */
    public static Bundle getDefaultConfig() {
        Bundle config = new Bundle();
        // Quality 90 is also the fallback in crop when the key is missing.
        config.putInt(EXTRA_QUALITY, 90);
        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure, including missing extras, comes back as RESULT_CANCELED with no data
        // intent.
        setResult(crop(getIntent().getExtras()) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop(Bundle config) {
        if (config == null) {
            return false;
        }
        Uri input = config.getParcelable(EXTRA_INPUT_URI);
        Uri output = config.getParcelable(EXTRA_OUTPUT_URI);
        if (input == null || output == null) {
            return false;
        }
        Bitmap source;
        try {
            InputStream in = getContentResolver().openInputStream(input);
            // Decodes the whole picture at full size; a decode failure gives null and is handled
            // below.
            source = BitmapFactory.decodeStream(in);
            // If decoding throws, the catch returns before this close runs.
            in.close();
        } catch (Exception e) {
            return false;
        }
        if (source == null) {
            return false;
        }
        // A missing ratio defaults to 1:1, a square.
        float ratioX = config.getFloat(EXTRA_ASPECT_RATIO_X, 1);
        float ratioY = config.getFloat(EXTRA_ASPECT_RATIO_Y, 1);
        // the widest middle part of the shape ratioX:ratioY
        int width = source.getWidth();
        // Example with a 5:3 shape: a 1000x800 source gives height round(1000*3/5) = 600, which
        // fits, so the cut is 1000x600 starting at 0,100. An 800x400 source gives 480, too tall,
        // so height becomes 400 and width round(400*5/3) = 667, starting at 66,0.
        int height = Math.round(width * ratioY / ratioX);
        if (height > source.getHeight()) {
            height = source.getHeight();
            width = Math.round(height * ratioX / ratioY);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, width, height);
        // A missing or zero maximum means no limit on that side.
        int maxX = config.getInt(EXTRA_MAX_SIZE_X, 0);
        int maxY = config.getInt(EXTRA_MAX_SIZE_Y, 0);
        float scale = 1;
        // Example: a 1000x600 cut with max 900x540 gives scale 0.9; 600*0.9 = 540 is not over 540,
        // so the result is 900x540.
        if (maxX > 0 && width > maxX) {
            scale = (float) maxX / width;
        }
        if (maxY > 0 && height * scale > maxY) {
            // The height limit is taken from the unscaled height, so it replaces the width scale
            // whenever it is the smaller of the two.
            scale = (float) maxY / height;
        }
        // Never scales up; Math.max keeps each side at least 1 px for very small scales.
        if (scale < 1) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        try {
            // the callers' outputs are files in the app's cache (UpImgUtil.getCacheUri)
            OutputStream out = new FileOutputStream(output.getPath());
            cropped.compress(Bitmap.CompressFormat.JPEG, config.getInt(EXTRA_QUALITY, 90), out);
            out.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
