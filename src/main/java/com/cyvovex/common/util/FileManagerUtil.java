package com.cyvovex.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件管理：把图片（网络地址或本地路径）保存到指定路径
 */
public class FileManagerUtil {

    private Context mContext;

    public FileManagerUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 复制文件：src 为 http(s) 地址、file:// 地址或本地路径，destPath 为保存路径。
     * The copy runs on its own thread (callers are on the UI thread and src may be a URL).
     *
     * @param cover whether an existing file at destPath is overwritten
     */
    public void copyFileData(final String src, final String destPath, final boolean cover) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(src, destPath, cover);
                } catch (IOException e) {
                    LogUtil.Log("保存文件失败：" + e);
                }
            }
        }).start();
    }

    private static void copy(String src, String destPath, boolean cover) throws IOException {
        File dest = new File(destPath);
        // Without cover, an existing destination is kept and src is never opened.
        if (dest.exists() && !cover) {
            return;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in;
        HttpURLConnection connection = null;
        // The prefix test is case-sensitive; anything else is read as a file.
        if (src.startsWith("http://") || src.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Any status but 200, such as 404 or 204, ends the copy before dest is opened, so no
            // file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " " + src);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(src.startsWith("file://") ? src.substring("file://".length()) : src);
        }
        OutputStream out;
        try {
            // The finally below doesn't cover this step, so a failed open releases the source
            // itself.
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // no half-written picture is left behind
            out.close();
            // The partial file is deleted and the exception rethrown, ending as a log line; the
            // finally still closes the streams.
            dest.delete();
            throw e;
        } finally {
            out.close();
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
