/*
 * A single shared loader that decodes a URL's stream straight into a bitmap on the scheduler; it
 * keeps no cache of results.
 */
package com.seldenix.ssp.ad.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seldenix.ssp.ad.common.concurrent.TaskExecutors;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the main thread and hands the bitmap, or the failure, to the callback on
 * the main thread.
 */
public class ImageLoader {
    public interface ImageLoadCallback {
        void onLoaded(String url, Bitmap bitmap);

        void onFailed(String url, Exception e);
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void load(String url, ImageLoadCallback callback) {
        TaskExecutors.scheduler.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream answers null for data it cannot decode, and throwing here turns
                // that case into onFailed like any network error.
                if (bitmap == null) throw new IOException("not an image: " + url);
                TaskExecutors.mainHandler.post(() -> callback.onLoaded(url, bitmap));
            } catch (Exception e) {
                // Either way, each load posts exactly one callback, on the main thread.
                TaskExecutors.mainHandler.post(() -> callback.onFailed(url, e));
            }
        });
    }
}
