/*
 * Tablet check from the screen-size bits of the configuration; the mask drops the other
 * screenLayout bits before the comparison.
 */
package com.seldenix.ssp.ad.common;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtil {
    /** A large or xlarge screen counts as a tablet. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
