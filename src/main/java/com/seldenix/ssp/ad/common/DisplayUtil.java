/*
 * Gives an activity's screen width in pixels, and converts pixels to dp through SizeUtils for
 * sizes reported in dp.
 */
package com.seldenix.ssp.ad.common;

import android.app.Activity;

import com.blankj.utilcode.util.SizeUtils;

public class DisplayUtil {
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int pxToDp(float px) {
        return SizeUtils.px2dp(px);
    }
}
