/*
 * Public handle for a loaded interstitial ad that keeps its cover bitmap, the InterstitialAdImpl
 * that renders it and the listeners the app registers. destroy recycles the bitmap and shuts down
 * the implementation's dialog, video and resources, then drops both references.
 */
package com.seldenix.ssp.ad.interstitial;

import android.graphics.Bitmap;

import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdVideoListener;
import com.seldenix.ssp.ad.base.BaseInterstitialAd;

public class InterstitialAdWrapper extends BaseInterstitialAd implements SAInterstitialAd {


    public InterstitialAdImpl adImpl;

    public Bitmap coverBitmap;

    public SAInterstitialAdInteractionListener interactionListener = null;

    public SAInterstitialAdVideoListener videoListener;

    /**
     * This lock is static, so every wrapper shares one lock; it guards writes of the interaction
     * listener.
     */
    public static final Object LOCK = new Object();

    public InterstitialAdWrapper(Bitmap coverBitmap,InterstitialAdImpl adImpl) {
        this.coverBitmap = coverBitmap;
        this.adImpl = adImpl;
    }


    @Override
    public String getAdType() {
        return "1";
    }

    /**
     * 销毁广告
     */
    @Override
    public void destroy() {
        // Both blocks null their fields afterwards, so a second destroy call skips them. The
        // dialog is closed before the video and other resources are released.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        if (adImpl != null) {
            adImpl.closeDialog();
            adImpl.releaseVideo();
            adImpl.releaseResources();
            adImpl = null;
        }
    }

    @Override
    public void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener interactionListener) {
        synchronized (LOCK) {
            this.interactionListener = interactionListener;
        }
    }

    @Override
    public void setInterstitialAdVideoListener(SAInterstitialAdVideoListener videoListener) {
        this.videoListener = videoListener;
    }
}
