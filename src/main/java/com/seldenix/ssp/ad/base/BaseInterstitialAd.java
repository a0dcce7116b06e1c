package com.seldenix.ssp.ad.base;

/**
 * Base of the interstitial ads handed to callers.
 */
public abstract class BaseInterstitialAd {
}
