/*
 * Drives the timed reveal for the third shake style on the decorator's animHandler. Each message
 * advances the decorator's shared counter and schedules the next message one second later. At
 * count 3 the body and background icons appear and the body swings between 20° and -20° without
 * end. At count 6 both are hidden, and the toast icon fades in and forwards clicks to the host's
 * click action.
 */
package com.seldenix.ssp.ad.shake;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

import com.seldenix.ssp.ad.interstitial.ClickActionHolder;

public class ShakeAnimHandler extends Handler {
    public final ShakeDecorator decorator;

    public ShakeAnimHandler(ShakeDecorator decorator, Looper looper) {
        super(looper);
        this.decorator = decorator;
    }

    @Override
    public void handleMessage(Message msg) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        super.handleMessage(msg);
        // Without the needed icons it returns before rescheduling, which ends the one-second loop.
        if ((decorator.bodyIcon == null && decorator.backgroundIcon == null)
                || decorator.toastIcon == null)
        {
            return;
        }
        // The first message is sent one second after inflation and the counter starts at 0, so
        // count 3 falls about three seconds in and count 6 about six.
        int count = decorator.counter.incrementAndGet();
        if (count == 3) {
            decorator.bodyIcon.setVisibility(View.VISIBLE);
            decorator.backgroundIcon.setVisibility(View.VISIBLE);
            Animation animation = new RotateAnimation(20.0f, -20.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(600L);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animation);
            decorator.bodyIcon.startAnimation(animationSet);
        } else if (count == 6) {
            decorator.bodyIcon.clearAnimation();
            decorator.bodyIcon.setVisibility(View.GONE);
            decorator.backgroundIcon.setVisibility(View.GONE);
            decorator.toastIcon.setVisibility(View.VISIBLE);
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(500L);
            decorator.toastIcon.startAnimation(fadeIn);
            decorator.toastIcon.setOnClickListener(this::dispatchClick);
        }
        // Ticks keep coming every second after count 6, though later counts change nothing.
        decorator.animHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    /**
     * The host must be a ClickActionHolder, or the cast throws.
     */
    private void dispatchClick(View view) {
        ((ClickActionHolder) decorator.host).action.run();
    }
}
