/*
 * Holds the SDK's mutable logging threshold.
 */
package com.seldenix.ssp.ad.common;

import android.util.Log;

public class SdkConstants {
    /** Lowest android.util.Log priority the SDK writes. */
    public static int LOG_LEVEL = Log.DEBUG;
}
