/*
 * Resolves a weak context reference; a null reference and a cleared one both give null, which
 * callers read as the activity being gone.
 */
package com.seldenix.ssp.ad.common;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextUtil {
    /** The referenced context, or null once it is gone. */
    public static Context getContext(WeakReference<? extends Context> ref) {
        return ref == null ? null : ref.get();
    }
}
