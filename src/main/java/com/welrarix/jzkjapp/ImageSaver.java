/*
 * Saves an image from a URL or a Base64 string into a pictures directory on a new background
 * thread, then reports the saved file or the error message on the main thread. Both public entry
 * points only wrap their source as a Callable that opens an InputStream. Opening, decoding and
 * copying therefore all happen off the main thread and share one failure path.
 */
package com.welrarix.jzkjapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * 图片保存：下载网络图片或解码 Base64，在后台写入图片目录，主线程回调
 */
public class ImageSaver {

    private Context context;
    private boolean isPermanent;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread built this
     * saver.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageSaver(Context context) {
        this(context, true);
    }

    /**
     * @param isPermanent true:永久目录，false：缓存目录（分享用）
     */
    public ImageSaver(Context context, boolean isPermanent) {
        this.context = context;
        this.isPermanent = isPermanent;
    }

    public void save(String url, SaveCallback callback) {
        saveInBackground(() -> new URL(url).openStream(), callback);
    }

    /**
     * @param base64 可带 data:image/...;base64, 前缀
     */
    public void saveBase64(String base64, SaveCallback callback) {
        // Everything after the first comma is decoded, so data:image/png;base64,AAAA decodes AAAA.
        // With no comma, indexOf gives -1 and the whole string is decoded.
        saveInBackground(() -> new ByteArrayInputStream(
                Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT)), callback);
    }

    private void saveInBackground(Callable<InputStream> source, SaveCallback callback) {
        new Thread(() -> {
            // The name ends in .jpg whatever bytes arrive, and the folder depends on isPermanent.
            File file = new File(new AppStorageDirs(context).getPicturesDirectory(isPermanent),
                    "IMG_" + System.nanoTime() + ".jpg");
            try (InputStream in = source.call(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // Reached when opening, decoding, reading or writing fails, and any partly written
                // file is removed. A null message is passed on as the text null.
                file.delete();
                mainHandler.post(() -> callback.onFailed(String.valueOf(e.getMessage())));
                return;
            }
            mainHandler.post(() -> callback.onSuccess(new SaveResult(file)));
        }).start();
    }

    public interface SaveCallback {
        void onFailed(String message);

        void onSuccess(SaveResult saveResult);
    }

    public static class SaveResult {

        private File file;

        public SaveResult(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}
