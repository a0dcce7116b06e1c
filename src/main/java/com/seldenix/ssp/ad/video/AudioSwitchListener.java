/*
 * Toggles a video ad between playing and paused on each tap, relabels the tapped view and reports
 * the resulting state to the listener.
 */
package com.seldenix.ssp.ad.video;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A tap on the audio switch pauses a playing video or resumes a paused one, and tells the
 * listener the new state.
 */
public class AudioSwitchListener implements View.OnClickListener {
    public final VideoController controller;
    public final VideoController.PlayStateListener listener;

    public AudioSwitchListener(VideoController controller, VideoController.PlayStateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        VideoView videoView = controller.videoView;
        // The choice follows the view's current state: a tap while playing pauses, and a tap in
        // any other state starts playback.
        boolean play = !videoView.isPlaying();
        if (play) {
            videoView.start();
        } else {
            videoView.pause();
        }
        ((TextView) view).setText(play ? "暂停" : "播放");
        listener.onStateChanged(play);
    }
}
