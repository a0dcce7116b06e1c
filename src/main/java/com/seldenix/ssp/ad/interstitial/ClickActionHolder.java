/*
 * Holds the Runnable that the shake panel runs on a click; InterstitialAdImpl passes its
 * onAdClick.
 */
package com.seldenix.ssp.ad.interstitial;

import com.seldenix.ssp.ad.shake.ShakeDecorator;

/**
 * The shake panel's host: its clicks run the ad's click action.
 */
public class ClickActionHolder implements ShakeDecorator.ShakeHost {
    public final Runnable action;

    public ClickActionHolder(Runnable action) {
        this.action = action;
    }
}
