/*
 * Forwards each shake the detector reports to the decorator's callback, which build sets up only
 * when that callback is non-null.
 */
package com.seldenix.ssp.ad.shake;

import com.seldenix.ssp.ad.utils.ShakeDetector;

public class ShakeListenerAdapter implements ShakeDetector.OnShakeListener {
    public final ShakeDecorator decorator;

    public ShakeListenerAdapter(ShakeDecorator decorator) {
        this.decorator = decorator;
    }

    @Override
    public void onShake() {
        decorator.callback.onShake();
    }
}
