/*
 * Sends each file in Logger's log directory to the server, one request per file, and deletes a
 * file only when the answer is an ok result. Files that fail to upload, are empty or cannot be
 * read stay where they are, so a later upLoadLogs sends them again. checkLogDir, called on its
 * own, creates the directory and removes files older than KEEP_MILLIS. The private read turns a
 * file into UTF-8 text, or null on an I/O error.
 */
package com.velrorix.utils;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Uploads the error logs Logger keeps: each file goes as
 * POST(JSON) http://api.example/api/v3/log/upload {uid, name, content}, answered
 * {"result":"200"}, and is deleted once taken.
 */
public class UpLogUtil {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    public void upLoadLogs() {
        File[] files = Logger.logDir().listFiles();
        // listFiles gives null when the directory is missing or cannot be listed, and then nothing
        // is sent.
        if (files == null) {
            return;
        }
        // Read once and sent with every file of this run.
        String uid = LoginManager.getInstance().getLoginUid(null);
        // final so that each callback deletes the file its own request carried, even when answers
        // arrive after the loop has moved on.
        for (final File file : files) {
            String content = read(file);
            // null means the read failed; such files and empty ones are skipped but not deleted.
            if (content == null || content.length() == 0) {
                continue;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("name", file.getName());
            params.put("content", content);
            ClientManager.getInstance().put("http://api.example/api/v3/log/upload", params,
                    new ClientManager.ClientResponse<EnResultBase>() {
                        @Override
                        public Type getType() {
                            return EnResultBase.class;
                        }

                        @Override
                        public void onSucess(EnResultBase result) {
                            // Only an ok result deletes the file; onFailed and onError below do
                            // nothing, so the file is kept for the next run.
                            if (result != null && result.isResultOk()) {
                                file.delete();
                            }
                        }

                        @Override
                        public void onFailed(Request request, IOException e) {
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                        }
                    });
        }
    }

    /**
     * Makes the log folder and drops logs older than a week that never went up.
     */
    public void checkLogDir() {
        File dir = Logger.logDir();
        // Created first so that the listing below finds the directory; mkdirs does nothing when
        // the directory already exists.
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // E.g. a file last changed 8 days ago gives 691,200,000 > 604,800,000 and is deleted;
            // one changed 6 days ago stays.
            if (now - file.lastModified() > KEEP_MILLIS) {
                file.delete();
            }
        }
    }

    private static String read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the length when the file is opened; the loop is needed because one read
            // call may return fewer bytes than asked for.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // -1 means the stream ended before the array was full; only the bytes actually
                // read are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored, so it cannot replace the text already being
                    // returned.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
