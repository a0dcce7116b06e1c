/*
 * Interaction callbacks of a shown interstitial; an error carries a message and a numeric code.
 */
package com.seldenix.ssp.ad.api.interstitial;

/**
 * Hears the interstitial ad being shown, clicked, closed or failing.
 */
public interface SAInterstitialAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdError(String msg, int code);
}
