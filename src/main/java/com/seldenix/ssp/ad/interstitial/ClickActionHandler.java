/*
 * Handles taps on the permission, privacy and intro links of a SixElementView. Each tap opens the
 * matching URL from the ad material through InterstitialAdImpl.openUrl.
 */
package com.seldenix.ssp.ad.interstitial;

import android.view.View;
import android.widget.TextView;

import com.seldenix.ssp.ad.shake.SixElementView;

public class ClickActionHandler implements SixElementView.TextClickListener {

    public final InterstitialAdImpl adImpl;

    public ClickActionHandler(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    /**
     * Each handler first casts the view to TextView, which throws if the view is not one. It then
     * sets the highlight color to 0, which is fully transparent, so the tapped link shows no
     * colored flash.
     */
    @Override
    public void onPermissionClick(View view) {
        ((TextView) view).setHighlightColor(0);
        InterstitialAdImpl.openUrl(adImpl, adImpl.material.getPermissionUrl());
    }

    @Override
    public void onPrivacyClick(View view) {
        ((TextView) view).setHighlightColor(0);
        InterstitialAdImpl.openUrl(adImpl, adImpl.material.getPrivacyUrl());
    }

    @Override
    public void onIntroClick(View view) {
        ((TextView) view).setHighlightColor(0);
        InterstitialAdImpl.openUrl(adImpl, adImpl.material.getAppIntro());
    }
}
