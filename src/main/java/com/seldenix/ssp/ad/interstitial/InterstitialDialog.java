/*
 * Hosts an interstitial ad in a dialog on the given activity, keeping the ad so the back key runs
 * the ad's close rather than the dialog's own cancel.
 */
package com.seldenix.ssp.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;

/**
 * The dialog the interstitial is shown in. Back closes the ad like its close button.
 */
public class InterstitialDialog extends Dialog {
    public final InterstitialAdImpl adImpl;

    public InterstitialDialog(InterstitialAdImpl adImpl, Activity activity) {
        super(activity);
        this.adImpl = adImpl;
    }

    @Override
    public void onBackPressed() {
        adImpl.close();
    }
}
