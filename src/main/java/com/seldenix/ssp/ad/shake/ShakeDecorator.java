/*
 * Adds a shake prompt to a container and watches the accelerometer and gyroscope for a shake
 * gesture. Callers set fields directly on the builder's decorator and then call build. build
 * inflates the layout chosen by shakeStyle, routes every click to the host's click action, and, if
 * context, shake settings and callback are present, derives thresholds and registers a
 * ShakeDetector whose shakes reach callback through ShakeListenerAdapter. Styles 1 and 2 replay a
 * wobble animation from a scheduler, while style 3 hands timing to ShakeAnimHandler through
 * counter and animHandler. The host must be a ClickActionHolder, since every click handler casts
 * it.
 */
package com.seldenix.ssp.ad.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.common.concurrent.TaskExecutors;
import com.seldenix.ssp.ad.interstitial.ClickActionHolder;
import com.seldenix.ssp.ad.report.ErrorReporter;
import com.seldenix.ssp.ad.text.ExceptionFormatter;
import com.seldenix.ssp.ad.text.MessageBuilder;
import com.seldenix.ssp.ad.utils.ShakeDetector;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ShakeDecorator {
    public interface ShakeCallback {
        void onShake();
    }

    public interface ShakeHost{

    }

    /**
     * The inflated prompt is added here; when null, inflateView does nothing.
     */
    public ViewGroup container;
    public Context context;

    /**
     * Only 1, 2 and 3 inflate a layout; any other value leaves shakeView null and adds nothing.
     */
    public int shakeStyle;
    /**
     * Taken from shake.acceleration, defaulting to 15.0 in build.
     */
    public Double accelerationThreshold;
    /**
     * Taken from shake.rotationAngle, defaulting to 25.0 in build.
     */
    public Double rotationThreshold;
    /**
     * Holds milliseconds: shake.operationTime is multiplied by 1000, and a missing value becomes
     * 2000.
     */
    public Double durationMillis;

    public ShakeCallback callback;
    public Shake shake;


    /**
     * Tick count shared with ShakeAnimHandler for style 3, starting at 0.
     */
    public volatile AtomicInteger counter;
    /**
     * Created only for style 3, on the main looper.
     */
    public Handler animHandler;
    public View shakeView;
    public ImageView toastIcon;
    public ImageView bodyIcon;
    public ImageView backgroundIcon;
    public ImageView textIcon;
    public ShakeDetector shakeDetector = null;
    public SensorManager sensorManager = null;
    public ShakeDetector.OnShakeListener shakeListener = null;

    public ShakeHost host;

    public ShakeDecorator() {
        this.counter = new AtomicInteger(0);
    }

    /**
     * Any exception during inflation is reported rather than thrown; if shakeView was already
     * inflated, it is still attached afterwards.
     */
    public final void inflateView() {
        if (container == null){
            return;
        }
        try {
            switch (shakeStyle) {
                case 1:
                    shakeView = LayoutInflater.from(context).inflate(R.layout.layout_nmssp_style_shake_black, null, false);
                    if (shakeView == null) return;

                    bodyIcon = shakeView.findViewById(R.id.xml_shake_iv_body);
                    backgroundIcon = shakeView.findViewById(R.id.xml_shake_iv_background);

                    if (bodyIcon != null && backgroundIcon != null) {
                        bodyIcon.setImageResource(R.drawable.nmadssp_icon_shake);
                        backgroundIcon.setImageResource(R.drawable.nmadssp_icon_shake_background);

                        AnimationSet shakeAnimationSet = createShakeAnimation(20, 1200);
                        // Starts 400 ms after inflation and repeats every 1600 ms, posting to the
                        // main thread because animations must start there. The 1200 ms wobble
                        // leaves a 400 ms pause between runs.
                        TaskExecutors.scheduler.scheduleAtFixedRate(() -> TaskExecutors.mainHandler.post(() -> bodyIcon.startAnimation(shakeAnimationSet)), 400,1600, TimeUnit.MILLISECONDS);

                        bodyIcon.setOnClickListener(this::onBodyClick);
                        backgroundIcon.setOnClickListener(this::onBackgroundClick);
                    }
                    break;
                case 2:
                    shakeView = LayoutInflater.from(context).inflate(R.layout.layout_nmssp_style_shake_white, null, false);
                    if (shakeView == null) return;

                    bodyIcon = shakeView.findViewById(R.id.xml_shake_iv_body);
                    backgroundIcon = shakeView.findViewById(R.id.xml_shake_iv_background);
                    textIcon = shakeView.findViewById(R.id.xml_shake_iv_text);

                    if (bodyIcon != null && backgroundIcon != null && textIcon != null) {
                        bodyIcon.setImageResource(R.drawable.nmadssp_shake_mobile);
                        backgroundIcon.setImageResource(R.drawable.nmadssp_shake_arr);
                        textIcon.setImageResource(R.drawable.nmadssp_shake_white_text);

                        AnimationSet shakeAnimationSet = createShakeAnimation(20, 1200);
                        // Same schedule and animation as style 1, applied to this layout's body
                        // icon.
                        TaskExecutors.scheduler.scheduleAtFixedRate(() -> TaskExecutors.mainHandler.post(() -> bodyIcon.startAnimation(shakeAnimationSet)), 400,1600, TimeUnit.MILLISECONDS);

                        bodyIcon.setOnClickListener(this::onWhiteBodyClick);
                        backgroundIcon.setOnClickListener(this::onWhiteBackgroundClick);
                        textIcon.setOnClickListener(this::onTextClick);
                    }
                    break;
                case 3:
                    shakeView = LayoutInflater.from(context).inflate(R.layout.layout_nmssp_style_shake_passenger, null, false);
                    if (shakeView == null) return;

                    bodyIcon = shakeView.findViewById(R.id.xml_shake_iv_body);
                    backgroundIcon = shakeView.findViewById(R.id.xml_shake_iv_background);
                    toastIcon = shakeView.findViewById(R.id.xml_shake_iv_toast);

                    if (bodyIcon != null && backgroundIcon != null && toastIcon != null) {
                        bodyIcon.setImageResource(R.drawable.nmadssp_icon_shake);
                        backgroundIcon.setImageResource(R.drawable.nmadssp_icon_shake_background);
                        // Kept invisible until ShakeAnimHandler reaches count 3.
                        bodyIcon.setVisibility(View.INVISIBLE);
                        backgroundIcon.setVisibility(View.INVISIBLE);

                        bodyIcon.setOnClickListener(this::onShakeBodyClick);
                        backgroundIcon.setOnClickListener(this::onShakeBackgroundClick);
                        toastIcon.setOnClickListener(this::onToastClick);

                        animHandler = new ShakeAnimHandler(this, Looper.getMainLooper());
                        // Clears any pending messages before queuing the first tick one second
                        // out.
                        animHandler.removeCallbacksAndMessages(null);
                        animHandler.sendEmptyMessageDelayed(0, 1000L);
                    }
                    break;
            }
        } catch (Exception e) {
            // Reported with code "004" and a message prefixed with the class name.
            new ErrorReporter().report(0,0,"004", ExceptionFormatter.format(e, MessageBuilder.create("ShakeDecorator 001: ")),e);
        }
        if (shakeView == null) return;
        // The whole prompt is clickable too, not just its icons.
        shakeView.setOnClickListener(this::onContainerClick);
        container.addView(shakeView);
    }

    private void onContainerClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onBodyClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onBackgroundClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onWhiteBodyClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onWhiteBackgroundClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onTextClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onShakeBodyClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onShakeBackgroundClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    private void onToastClick(View view) {
        ((ClickActionHolder) this.host).action.run();
    }

    /**
     * Builds five rotations about the view centre, placed back to back with start offsets. The two
     * ends take half a segment and the three middle swings a full segment, so the total equals
     * totalDurationMs when it divides evenly. For 1200 ms, segment is 300, and the parts last 150,
     * 300, 300, 300 and 150 ms, starting at 0, 150, 450, 750 and 1050 ms and ending at 1200 ms.
     */
    public final AnimationSet createShakeAnimation(float maxAngle, long totalDurationMs) {
        long segmentDuration = totalDurationMs / 4;
        long currentOffset = 0;

        // 1. 摇动开始：从0°到最大角度（如20°）
        RotateAnimation anim1 = new RotateAnimation(0, maxAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim1.setDuration(segmentDuration / 2);
        anim1.setStartOffset(currentOffset);
        currentOffset += segmentDuration / 2;

        // 2. 从最大角度到负最大角度（如-20°）
        RotateAnimation anim2 = new RotateAnimation(maxAngle, -maxAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim2.setDuration(segmentDuration);
        anim2.setStartOffset(currentOffset);
        currentOffset += segmentDuration;

        // 3. 从负最大角度回到正最大角度
        RotateAnimation anim3 = new RotateAnimation(-maxAngle, maxAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim3.setDuration(segmentDuration);
        anim3.setStartOffset(currentOffset);
        currentOffset += segmentDuration;

        // 4. 从正最大角度到负最大角度（第2次摇动）
        RotateAnimation anim4 = new RotateAnimation(maxAngle, -maxAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim4.setDuration(segmentDuration);
        anim4.setStartOffset(currentOffset);
        currentOffset += segmentDuration;

        // 5. 恢复到初始状态（从负最大角度回到0°）
        RotateAnimation anim5 = new RotateAnimation(-maxAngle, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim5.setDuration(segmentDuration / 2);
        anim5.setStartOffset(currentOffset);

        // Passing false lets each child keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(anim1);
        animationSet.addAnimation(anim2);
        animationSet.addAnimation(anim3);
        animationSet.addAnimation(anim4);
        animationSet.addAnimation(anim5);

        return animationSet;
    }

    /**
     * Has no setters; callers configure the public decorator field before build.
     */
    public static class ShakeDecoratorBuilder {

        public ShakeDecorator decorator;

        public ShakeDecoratorBuilder() {
            if (decorator == null) {
                decorator = new ShakeDecorator();
            }
        }

        /**
         * Inflates the view even when the sensor setup below is skipped for missing context, shake
         * or callback.
         */
        public ShakeDecorator build() {
            decorator.inflateView();
            if (decorator.context != null && decorator.shake != null && decorator.callback != null) {
                decorator.accelerationThreshold = decorator.shake.acceleration;
                if (decorator.accelerationThreshold == null) decorator.accelerationThreshold = 15.0;
                decorator.rotationThreshold = decorator.shake.rotationAngle;
                if (decorator.rotationThreshold == null) decorator.rotationThreshold = 25.0;
                decorator.durationMillis = decorator.shake.operationTime;
                // For example, an operationTime of 3 gives 3000 ms.
                if (decorator.durationMillis == null) {
                    decorator.durationMillis = 2.0 * 1000.0;
                } else {
                    decorator.durationMillis = decorator.durationMillis * 1000.0;
                }
                // Routes detected shakes to decorator.callback.
                decorator.shakeListener = new ShakeListenerAdapter(decorator);
                decorator.shakeDetector = new ShakeDetector(decorator.shakeListener,
                        decorator.context, decorator.accelerationThreshold,
                        decorator.rotationThreshold, decorator.durationMillis);
                decorator.sensorManager = (SensorManager) decorator.context.getSystemService(Context.SENSOR_SERVICE);
                // One detector listens to both the accelerometer and the gyroscope at the normal
                // sensor rate.
                decorator.sensorManager.registerListener(decorator.shakeDetector,
                        decorator.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
                decorator.sensorManager.registerListener(decorator.shakeDetector,
                        decorator.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            return decorator;
        }

    }
}
