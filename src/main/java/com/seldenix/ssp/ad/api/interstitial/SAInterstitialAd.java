/*
 * The caller's handle of a shown interstitial: its ad type, its teardown, and the two listeners
 * that events are delivered to.
 */
package com.seldenix.ssp.ad.api.interstitial;

/**
 * An interstitial ad as the caller holds it.
 */
public interface SAInterstitialAd {
    String getAdType();

    void destroy();

    void setInterstitialAdInteractionListener(SAInterstitialAdInteractionListener listener);

    void setInterstitialAdVideoListener(SAInterstitialAdVideoListener listener);
}
