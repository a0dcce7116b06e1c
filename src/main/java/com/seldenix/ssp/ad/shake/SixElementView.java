/*
 * Builds a row of three tappable texts for an app ad inside a container, replacing whatever the
 * container held. init stores the layout values on the builder's view, build makes each text
 * through text, which sizes it from those values, and each click calls the matching listener
 * method. activity must be set on the view before build, and listener before the first click.
 */
package com.seldenix.ssp.ad.shake;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldenix.ssp.ad.bean.AdData;

/**
 * The app ad's "six elements" panel: the permission, privacy and intro texts, each of which hands
 * its click to the listener.
 */
public class SixElementView {
    public interface TextClickListener {
        void onPermissionClick(View view);

        void onPrivacyClick(View view);

        void onIntroClick(View view);
    }

    public Activity activity;
    public AdData.Material material;
    public TextClickListener listener;

    public ViewGroup container;
    public int style;
    public int screenWidth;
    public int textSize;

    public static class Builder {
        public final SixElementView view = new SixElementView();

        public Builder init(ViewGroup container, int style, int screenWidth, int textSize) {
            view.container = container;
            view.style = style;
            view.screenWidth = screenWidth;
            view.textSize = textSize;
            return this;
        }

        /** Puts the panel into the container. */
        public SixElementView build() {
            LinearLayout panel = new LinearLayout(view.activity);
            // Each lambda reads view.listener when clicked, not when built, so the listener may be
            // assigned after build.
            panel.addView(view.text("权限详情", v -> view.listener.onPermissionClick(v)));
            panel.addView(view.text("隐私协议", v -> view.listener.onPrivacyClick(v)));
            panel.addView(view.text("功能介绍", v -> view.listener.onIntroClick(v)));
            // Emptying the container first means building again replaces the old panel instead of
            // adding a second one.
            view.container.removeAllViews();
            view.container.addView(panel);
            return view;
        }
    }

    /** textSize is in px of a 1080 px wide screen, scaled to this one. */
    TextView text(String label, View.OnClickListener click) {
        TextView text = new TextView(activity);
        text.setText(label);
        // textSize 36 on a 720 px wide screen gives 36 × 720 / 1080 = 24 px; the float divisor
        // keeps fractions, so 35 gives about 23.33 px.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * screenWidth / 1080f);
        // The right gap uses textSize unscaled, so it stays 36 px in that example.
        text.setPadding(0, 0, textSize, 0);
        text.setOnClickListener(click);
        return text;
    }
}
