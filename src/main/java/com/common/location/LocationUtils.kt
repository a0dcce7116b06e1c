/*
 * Gets one location fix behind a permission request. A cached fix answers at once; otherwise a
 * one-shot listener on the first enabled provider waits for the next fix and then unregisters
 * itself. manager and listener hold the single pending wait, so a new request cancels the earlier
 * one through destroy.
 */
package com.common.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.common.utils.PermissionUtils

/** The device's location from its LocationManager, asked for the permission first. */
object LocationUtils {
    private var manager: LocationManager? = null
    private var listener: LocationListener? = null

    /** Answers the newest last known fix, else the next fix; null without permission or enabled provider. */
    @SuppressLint("MissingPermission")
    fun getLocation(activity: FragmentActivity, callback: (Location?) -> Unit) = PermissionUtils.request(
        activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        {
            val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val providers = lm.getProviders(true)
            // Picks the newest cached fix across all enabled providers by timestamp; e.g. gps at
            // time 100 and network at 200 gives network's fix.
            val last = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
            // With no enabled provider there is nothing to wait for, so the callback gets null
            // here.
            if (last != null || providers.isEmpty()) return@request callback(last)
            // Drops any earlier pending listener before manager and listener are replaced, so only
            // one wait is registered.
            destroy()
            manager = lm
            // Unregisters before answering so the callback fires once; updates arrive on the main
            // looper.
            listener = LocationListener {
                destroy()
                callback(it)
            }.also { lm.requestLocationUpdates(providers[0], 0L, 0f, it, Looper.getMainLooper()) }
        },
        { callback(null) }
    )

    /** Stops waiting for a fix. */
    fun destroy() {
        // A second call does nothing, since listener is null after the first.
        listener?.let { manager?.removeUpdates(it) }
        listener = null
    }
}
