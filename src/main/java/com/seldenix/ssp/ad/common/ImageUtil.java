/*
 * Fetches a gif on the shared scheduler, decodes it in memory and posts the drawable to the main
 * thread, where it is set only if the weak context still resolves. Failures are reported and leave
 * the view as it was.
 */
package com.seldenix.ssp.ad.common;

import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.seldenix.ssp.ad.common.concurrent.TaskExecutors;
import com.seldenix.ssp.ad.download.FileUtil;
import com.seldenix.ssp.ad.report.ErrorReporter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.ByteBuffer;

public class ImageUtil {
    /**
     * Loads the gif at url off the main thread, decoded at scale of its size, and plays it in
     * view while the context is alive. Before Android 9 only the first frame is shown.
     */
    public static void loadGif(WeakReference<? extends android.content.Context> ref, ImageView view, String url, float scale) {
        TaskExecutors.scheduler.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // The whole file is buffered first because both decoders here take a byte array or
                // a ByteBuffer.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtil.copy(in, out);
                byte[] bytes = out.toByteArray();
                Drawable drawable;
                if (Build.VERSION.SDK_INT >= 28) {
                    // The header callback scales the target size: a 400×300 gif at scale 0.5
                    // decodes to 200×150, and even a tiny scale yields at least 1×1.
                    drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)),
                            (decoder, info, source) -> decoder.setTargetSize(
                                    Math.max(1, (int) (info.getSize().getWidth() * scale)),
                                    Math.max(1, (int) (info.getSize().getHeight() * scale))));
                } else {
                    // BitmapFactory decodes a single frame at full size, so scale does not apply
                    // here.
                    drawable = new BitmapDrawable(view.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                }
                TaskExecutors.mainHandler.post(() -> {
                    if (ContextUtil.getContext(ref) == null) return;
                    view.setImageDrawable(drawable);
                    // Only an animated result needs start(); a still image comes back from the
                    // decoder as a plain drawable.
                    if (drawable instanceof AnimatedImageDrawable) ((AnimatedImageDrawable) drawable).start();
                });
            } catch (Exception e) {
                new ErrorReporter().report(0, 0, "004", "ImageUtil 001: " + e, e);
            }
        });
    }
}
