/*
 * Backend stand-in, the image host (img.app.example): a picture uploaded as a multipart POST to /upload (parts
 * "key", the path to keep it under, and "file"; answered {"url": ...}) or as the body of PUT /upload/<name>
 * (answered 200, that url being its address) is kept in memory and served back by GET of its url, also with the
 * host's resizing suffix ("!/fw/300", "!58X58"...), which is ignored.
 */
package backend;

import java.util.HashMap;
import java.util.Map;

final class ImageApi {
    private static final String HOST = "http://img.app.example";
    /** path on the host -> the picture */
    private static final Map<String, byte[]> pictures = new HashMap<>();

    static void register() {
        Backend.on("/upload", c -> {
            byte[] file = c.files.get("file");
            if (file == null || c.p("key").isEmpty()) {
                return Backend.fail("400", "没有图片");
            }
            String path = ("/upload/" + c.p("key")).replaceAll("/+", "/");
            pictures.put(path, file);
            return Backend.map("url", HOST + path);
        });
        for (String path = "/upload/*"; path.length() < 24; path += "/*") {
            Backend.on(path, ImageApi::picture);
        }
    }

    private static Object picture(Backend.Call c) {
        if (c.method.equals("PUT")) {
            pictures.put(c.path, c.body);
            return Backend.ok("");
        }
        int suffix = c.path.indexOf('!');
        return pictures.get(suffix < 0 ? c.path : c.path.substring(0, suffix));
    }

    private ImageApi() {
    }
}
