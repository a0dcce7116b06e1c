/*
 * Downloads a video ad on the scheduler thread into a cache file, then hands the file to a
 * VideoView and signals readiness on the main thread. The view exists at once but has no video
 * until ready has run. A failed download is only reported, so ready never runs. AudioSwitch makes
 * the tap target that AudioSwitchListener drives.
 */
package com.seldenix.ssp.ad.video;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldenix.ssp.ad.common.concurrent.TaskExecutors;
import com.seldenix.ssp.ad.download.FileUtil;
import com.seldenix.ssp.ad.report.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Holds the video view of a video ad and its audio switch.
 */
public class VideoController {
    public interface PlayStateListener {
        void onStateChanged(boolean isPlaying);
    }

    public final Context context;
    public final VideoView videoView;
    public final AudioSwitch audioSwitch = new AudioSwitch();

    /**
     * Loads the video at url into the cache off the main thread (a VideoView only prepares once
     * it is on screen), then gives it to the video view and runs ready on the main thread.
     */
    public VideoController(Context context, String url, Runnable ready) {
        this.context = context;
        videoView = new VideoView(context);
        TaskExecutors.scheduler.execute(() -> {
            // The file is named by the URL's hash in hex, so a hash of -1 gives
            // nmssp_video_ffffffff, and loading the same URL again overwrites the same file.
            File file = new File(context.getCacheDir(), "nmssp_video_" + Integer.toHexString(url.hashCode()));
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                FileUtil.copy(in, out);
            } catch (Exception e) {
                new ErrorReporter().report(0, 0, "004", "VideoController 001: " + e, e);
                return;
            }
            TaskExecutors.mainHandler.post(() -> {
                // The path is set before ready runs, so ready may start playback at once; both run
                // on the main thread, as view calls must.
                videoView.setVideoPath(file.getPath());
                ready.run();
            });
        });
    }

    public static class AudioSwitch {
        /** The switch the user taps to pause and resume the video. */
        public View createView(Context context, View.OnClickListener listener) {
            TextView view = new TextView(context);
            view.setText("暂停");
            view.setOnClickListener(listener);
            return view;
        }
    }
}
