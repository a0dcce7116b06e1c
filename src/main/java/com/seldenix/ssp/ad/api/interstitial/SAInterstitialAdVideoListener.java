/*
 * Video playback callbacks for an interstitial whose material is a video.
 */
package com.seldenix.ssp.ad.api.interstitial;

/**
 * Hears the video of a video interstitial being paused, resumed, or not ready in time.
 */
public interface SAInterstitialAdVideoListener {
    void onVideoPause();

    void onVideoResume();

    void onVideoTimeout();
}
