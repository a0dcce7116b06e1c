/*
 * Turns a video controller's play-state changes into the ad's video callbacks: true calls
 * onVideoResume and false calls onVideoPause, each with empty strings and the ad's current adData.
 */
package com.seldenix.ssp.ad.interstitial;

import com.seldenix.ssp.ad.video.VideoController;

public class VideoStateAdapter implements VideoController.PlayStateListener {

    public final InterstitialAdImpl adImpl;

    public VideoStateAdapter(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public void onStateChanged(boolean isPlaying) {
        if (isPlaying) {
            adImpl.onVideoResume("", "", adImpl.adData);
        } else {
            adImpl.onVideoPause("", "", adImpl.adData);
        }
    }

}
