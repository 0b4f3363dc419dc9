/*
 * Uploads a file through UploadPicHelper to LocalBackend and checks, over plain HttpURLConnection,
 * what the reported URL serves. It must return the same bytes labelled as an image, also with a
 * resize suffix, while a changed URL is missing.
 */
package com.im.utils;

import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UploadPicHelperTest {

    @Test
    public void anUploadedPictureIsServedAtItsUrl() throws Exception {
        LocalBackend.start();
        byte[] picture = new byte[5000];
        // Fixed seed, so the same 5000 bytes come out every run.
        new Random(7).nextBytes(picture);
        // The first 8 bytes become the PNG file signature, so the host can label the content
        // image/png.
        System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, picture, 0, 8);
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        final AtomicReference<String> url = new AtomicReference<>();
        UploadPicHelper helper = new UploadPicHelper();
        // Key and path are joined with a space and split again below, which works only while
        // neither contains a space.
        helper.addObserver((key, path) -> url.set(key + " " + path));
        helper.upload("/yuxi/1_pic.png", file);
        LocalBackend.waitFor(() -> url.get() != null);

        String[] got = url.get().split(" ");
        // The observer gets back the key the upload was given.
        assertEquals("/yuxi/1_pic.png", got[0]);
        HttpURLConnection conn = (HttpURLConnection) new URL(got[1]).openConnection();
        assertArrayEquals(picture, read(conn.getInputStream()));
        assertEquals("image/png", conn.getContentType());
        // the image host's resizing suffix names the same picture
        assertArrayEquals(picture, read(new URL(got[1] + "!/fw/100").openStream()));
        HttpURLConnection missing = (HttpURLConnection) new URL(got[1] + "x").openConnection();
        // One extra character names a different file, which is answered with 404.
        assertEquals(404, missing.getResponseCode());
    }

    /**
     * Copies the stream in 1 KB chunks until it ends, then closes it.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
