/*
 * Process-wide executors: a four-thread scheduled pool for network and disk work, and a Handler on
 * the main looper for results that touch views.
 */
package com.seldenix.ssp.ad.common.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Background work (loads, downloads, timers) and the main thread, which alone may touch views.
 */
public class TaskExecutors {
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
