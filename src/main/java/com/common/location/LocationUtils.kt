package com.common.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.blankj.utilcode.util.PermissionUtils

/** The device's location from its LocationManager, asked for the permission first. */
object LocationUtils {
    private var manager: LocationManager? = null
    private var listener: LocationListener? = null

    /** Answers the newest last known fix, else the next fix; null without permission or enabled provider. */
    @SuppressLint("MissingPermission")
    fun getLocation(context: Context, callback: (Location?) -> Unit) {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() {
                    val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    val providers = lm.getProviders(true)
                    val last = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
                    if (last != null || providers.isEmpty()) return callback(last)
                    destroy()
                    manager = lm
                    listener = LocationListener {
                        destroy()
                        callback(it)
                    }.also { lm.requestLocationUpdates(providers[0], 0L, 0f, it, Looper.getMainLooper()) }
                }

                override fun onDenied() = callback(null)
            }).request()
    }

    /** Stops waiting for a fix. */
    fun destroy() {
        listener?.let { manager?.removeUpdates(it) }
        listener = null
    }
}
