/*
 * Builds a rounded horizontal progress bar with centred text (primary), a rounded text-only box
 * (secondary) and a full-size progress bar with large text (tertiary), all sized from baseSize. A
 * background HandlerThread receives three kinds of message: progress values (what 1), completion
 * (what 2) and resume (what 3). It updates state under lock and posts every view change to the
 * main thread. In mode 1, valueListener feeds values into that queue through postProgress. Clicks
 * on either bar report the current state to the callback, and release stops the thread.
 */
package com.seldenix.ssp.ad.shake;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenix.ssp.ad.common.concurrent.TaskExecutors;

/**
 * 进度覆盖层视图类
 */
public class ProgressOverlay {
    public Context context;
    
    // 进度条相关属性
    public FrameLayout primaryContainer;                        // 主背景
    public FrameLayout secondaryContainer;                      // 次要背景
    public FrameLayout tertiaryContainer;                       // 三级背景
    public ProgressBar primaryProgressBar;          // 主进度条
    public ProgressBar tertiaryProgressBar;         // 第三进度条
    public TextView primaryText;                              // 主文本
    public TextView tertiaryText;                             // 第三文本
    public ProgressCallback callback;                       // 事件回调

    /**
     * Last value drawn on the main thread, used to skip redraws of an unchanged value; it starts
     * at 0, so a first value of 0 draws nothing.
     */
    public int lastProgressValue;

    /**
     * Written on the handler thread and read by the runnable posted to the main thread, hence
     * volatile.
     */
    public volatile int progressValue;

    // 文本相关属性
    public String textState1 = "";
    public String textState4 = "";
    public String defaultText = "";
    public String completeText = "";

    // 线程相关属性
    public HandlerThread handlerThread = null;

    /**
     * Assigned only in mode 1, where it points at postProgress.
     */
    public ValueListener valueListener;
    public Handler handler;
    
    // 状态相关属性
    public final Object lock = new Object();
    public int style = 0;
    /**
     * Starts equal to mode, becomes 2 while values arrive, 3 after a completion message and 4 once
     * the value reaches 100 or -100; click callbacks receive it as is.
     */
    public int state = 0;
    public int mode = 0;

    /**
     * Every view dimension is a fraction of this value in dp, and it also picks the text size.
     */
    public float baseSize = 0;

    // 文本大小
    public int textSize = 11;

    /**
     * initHandler runs first so the thread and handler exist before any view wiring. Styles other
     * than 1 and 2 build no views, leaving every view field null.
     */
    public ProgressOverlay(Context context, float baseSize, int style, int mode, ProgressCallback callback) {
        this.context = context;
        this.baseSize = baseSize;
        this.style = style;
        this.mode = mode;
        this.callback = callback;

        initHandler();
        // For example, baseSize 200 fails the first test and passes the second, giving text size
        // 9; anything above 300 keeps the default 11.
        if (baseSize <= 180) {
            textSize = 8;
        } else if (baseSize <= 240) {
            textSize = 9;
        } else if (baseSize <= 300) {
            textSize = 10;
        }
        
        // 根据不同风格初始化不同的进度条
        switch (style) {
            // With baseSize 300, the bar is 63 by 18 dp with a 9 dp corner radius.
            case 1:
                buildPrimaryView((float) (baseSize * 0.21), (float) (baseSize * 0.06), (float) (baseSize * 0.03));
                break;
            // A narrower bar: with baseSize 300 it is 42 by 15 dp with a 7.5 dp corner radius.
            case 2:
                textState1 = "";
                textState4 = "";
                defaultText = "";
                completeText = "";
                buildPrimaryView((float) (baseSize * 0.14), (float) (baseSize * 0.05), (float) (baseSize * 0.025));
                break;
        }
    }

    /**
     * 构建主进度条视图
     * @param width 宽度
     * @param height 高度
     * @param cornerRadius 圆角半径
     */
    public void buildPrimaryView(float width, float height, float cornerRadius) {
        // Without a context nothing is built, and all view fields stay null.
        if (context == null) return;

        // 创建主背景容器
        primaryContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                dpToPx(width),
                dpToPx(height)
        );
        containerParams.gravity = Gravity.CENTER;
        primaryContainer.setLayoutParams(containerParams);
        applyRoundedBackground(primaryContainer, cornerRadius, "");

        // 创建进度条
        primaryProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(height)
        );
        progressParams.gravity = Gravity.CENTER;
        primaryProgressBar.setLayoutParams(progressParams);

        // One pixel radius is shared by the fill shape and the track background so their corners
        // match.
        float radius = dpToPx(cornerRadius);
        RoundRectShape roundRectShape = new RoundRectShape(
                new float[] {
                        radius, radius,  // 左上角边圆角
                        radius, radius,  // 右上角边圆角
                        radius, radius,  // 右下角边圆角
                        radius, radius   // 左下角边圆角
                },
                null,null
        );

        ShapeDrawable fillDrawable = new ShapeDrawable(roundRectShape);
        fillDrawable.getPaint().setColor(Color.parseColor(""));

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor(""));
        backgroundDrawable.setCornerRadius(radius);

        // Clipping horizontally with RIGHT gravity keeps the fill anchored to the right edge, so
        // the visible fill widens with the bar's progress level. Since the handler sets progress
        // to 100 minus the value, a value of 30 shows a fill over the right 70% at the default
        // maximum of 100.
        ClipDrawable clipDrawable = new ClipDrawable(fillDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);

        // The background is the bottom layer, and the clipped fill is drawn over it.
        Drawable[] layers = { backgroundDrawable, clipDrawable };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        primaryProgressBar.setProgressDrawable(layerDrawable);

        // 创建文本
        primaryText = new TextView(context);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER;
        primaryText.setTextSize(textSize);
        primaryText.setTextColor(Color.parseColor(""));
        // Only mode 1 connects incoming values to the handler queue; the other modes just choose
        // the initial label.
        switch (mode) {
            case 1:
                primaryText.setText(textState1);
                valueListener = this::postProgress;
                break;
            case 4:
                primaryText.setText(textState4);
                break;
            case 5:
                primaryText.setText(defaultText);
                break;
            default:
                primaryText.setText(defaultText);
                break;
        }
        state = mode;
        primaryText.setGravity(Gravity.CENTER);

        // 将进度条和文本添加到容器中
        primaryContainer.addView(primaryProgressBar);
        primaryContainer.addView(primaryText, textParams);


        // False tells the callback the click came from the primary bar rather than the tertiary
        // one.
        primaryProgressBar.setOnClickListener(v -> {
            if (callback != null) {
                callback.onProgressAction(state, false);
            }
        });

        // The parameters are reused for the secondary box, sized 0.22 by 0.06 of baseSize whatever
        // the style; with baseSize 300 that is 66 by 18 dp.
        width = (float) (baseSize * 0.22);
        height = (float) (baseSize * 0.06);
        cornerRadius = (float) (baseSize * 0.03);
        if (context == null) return;

        secondaryContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams2 = new FrameLayout.LayoutParams(
                dpToPx(width),
                dpToPx(height)
        );
        containerParams2.gravity = Gravity.CENTER;
        secondaryContainer.setLayoutParams(containerParams2);
        applyRoundedBackground(secondaryContainer, cornerRadius, "");
        // This label is local, reachable afterwards only as a child of secondaryContainer.
        TextView text = new TextView(context);
        FrameLayout.LayoutParams textParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams2.gravity = Gravity.CENTER;
        text.setText("");
        text.setTextSize(textSize);
        text.setTextColor(Color.parseColor(""));
        secondaryContainer.addView(text, textParams2);


        // The tertiary view is built only from here, so it exists only when the primary view was
        // built.
        buildTertiaryView();
    }

    /**
     * Must run before any message is sent; if the looper cannot be obtained, handler stays null
     * and both post methods silently do nothing.
     */
    public final void initHandler() {

            if (handlerThread == null) {
                handlerThread = new HandlerThread("");
            }
            // getLooper blocks until the new thread has prepared its looper, so the handler below
            // can attach to it.
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            if (looper == null) {
                return;
            }
            // Runs on the background thread; each message is handled while holding lock, which
            // serialises state changes with the main-thread runnable.
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {

                    synchronized(ProgressOverlay.this.lock) {
                        switch (msg.what) {
                            // Progress values are dropped while completed (state 3); otherwise the
                            // value is stored and state becomes 2 before the views are updated on
                            // the main thread.
                            case 1:
                                    if (state == 3) return;
                                    progressValue = (int) msg.obj;
                                    state = 2;
                                    TaskExecutors.mainHandler.post(() -> {
                                        // Several values can arrive before this runnable runs; it
                                        // reads the newest one and skips drawing when it matches
                                        // the last drawn value.
                                        if (progressValue == lastProgressValue) return;
                                        lastProgressValue = progressValue;
                                        // Both bars show the inverse of the value, so 30 sets
                                        // progress 70 while the text shows 30.
                                        primaryProgressBar.setProgress(100 - progressValue);
                                        primaryText.setText(progressValue + "");

                                        tertiaryProgressBar.setProgress(100 - progressValue);
                                        tertiaryText.setText(progressValue + "");
                                        // At either end value, the labels switch to their final
                                        // texts; state 4 is set under lock again because this runs
                                        // on the main thread, outside the handler's lock.
                                        if (progressValue == 100 || progressValue == -100) {
                                            primaryText.setText(textState4);
                                            tertiaryText.setText("");
                                            synchronized (ProgressOverlay.this.lock) {
                                                state = 4;
                                            }
                                        }
                                    });
                                break;
                            // Completion takes effect only while progress is active; moving to
                            // state 3 blocks further progress values until a resume message
                            // arrives.
                            case 2:
                                    if (state == 2) {
                                        TaskExecutors.mainHandler.post(() -> {
                                            primaryText.setText(completeText);
                                            tertiaryText.setText("");
                                        });
                                        state = 3;
                                    }
                                break;
                            // Resume returns a completed overlay to state 2 so progress values are
                            // accepted again.
                            case 3:
                                    if (state == 3) {
                                        state = 2;
                                    }
                                break;
                        }
                    }

                }
            };


    }

    /** Quits the handler thread; the overlay's owner calls this once the overlay is gone. */
    public void release() {
        // quitSafely still delivers messages already due, then stops the looper; messages sent
        // afterwards are dropped.
        if (handlerThread != null) handlerThread.quitSafely();
    }

    /**
     * Boxes the value into a what-1 message for the handler thread.
     */
    private void postProgress(int value) {
        if (handler == null) return;
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = value;
        handler.sendMessage(message);
    }

    /**
     * 构建进度条视图（使用圆角背景）
     */
    public final void buildTertiaryView() {
        // Fills its parent, with a fixed 8 dp corner radius and fixed 20 sp text instead of values
        // scaled from baseSize.
        if (context == null) return;

        // 创建主背景容器
        tertiaryContainer = new FrameLayout(context);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        containerParams.gravity = Gravity.CENTER;
        tertiaryContainer.setLayoutParams(containerParams);
        applyRoundedBackground(tertiaryContainer, 8, "");

        // 创建进度条
        tertiaryProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        progressParams.gravity = Gravity.CENTER;
        tertiaryProgressBar.setLayoutParams(progressParams);

        float radius = dpToPx(8);
        RoundRectShape roundRectShape = new RoundRectShape(
                new float[] {
                        radius, radius,  // 左上角边圆角
                        radius, radius,  // 右上角边圆角
                        radius, radius,  // 右下角边圆角
                        radius, radius   // 左下角边圆角
                },
                null,null
        );

        ShapeDrawable fillDrawable = new ShapeDrawable(roundRectShape);
        fillDrawable.getPaint().setColor(Color.parseColor(""));

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor(""));
        backgroundDrawable.setCornerRadius(radius);

        ClipDrawable clipDrawable = new ClipDrawable(fillDrawable, Gravity.RIGHT, ClipDrawable.HORIZONTAL);

        Drawable[] layers = { backgroundDrawable, clipDrawable };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        tertiaryProgressBar.setProgressDrawable(layerDrawable);

        // 创建文本
        tertiaryText = new TextView(context);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.gravity = Gravity.CENTER;
        // Fixed size, independent of the textSize scaling used for the other labels.
        tertiaryText.setTextSize(20);
        tertiaryText.setTextColor(Color.parseColor(""));
        // When called from buildPrimaryView, state already equals mode here.
        switch (state) {
            case 1:
                tertiaryText.setText("");
                break;
            case 4:
                tertiaryText.setText("");
                break;
            default:
                tertiaryText.setText("");
                break;
        }

        // 将进度条和文本添加到容器中
        tertiaryContainer.addView(tertiaryProgressBar);
        tertiaryContainer.addView(tertiaryText, textParams);

        // True marks a click on the tertiary bar.
        tertiaryProgressBar.setOnClickListener(v -> {
            if (callback != null) {
                callback.onProgressAction(state, true);
            }
        });
    }

    /**
     * 应用圆角背景
     */
    public final void applyRoundedBackground(View view, float cornerRadius, String colorHex) {
        // When colorHex is empty, no fill colour is set and only the rectangle shape and corner
        // radius apply.
        GradientDrawable drawable = new GradientDrawable();
        if (!colorHex.isEmpty()) drawable.setColor(Color.parseColor(colorHex));
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(cornerRadius));
        view.setBackground(drawable);
    }

    /**
     * dp转px工具方法
     */
    public final int dpToPx(float dp) {
        if (context == null) {
            return (int) dp;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * True queues a completion message (what 2) and false a resume message (what 3); both are
     * no-ops without a handler.
     */
    public void postResultState(boolean complete) {
        Message message;
        if (complete) {
            if (handler == null) return;
            message = handler.obtainMessage();
            message.what = 2;
            handler.sendMessage(message);
        } else {
            if (handler == null) return;
            message = handler.obtainMessage();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    
    // 回调接口定义
    public interface ProgressCallback {
        /**
         * progressState is the overlay's state at click time; isClickTertiary is true only for the
         * tertiary bar.
         */
        void onProgressAction(int progressState, boolean isClickTertiary);
    }

    public interface ValueListener {
        /**
         * Receives raw progress values; in mode 1 these go straight to postProgress.
         */
        void onValue(int value);
    }

}
