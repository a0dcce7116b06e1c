/*
 * Runtime permission requests without an activity callback: a headless RequestFragment is added to
 * the activity, asks for the permissions, and routes the answer to granted or denied before
 * removing itself. Only the first permission of the array decides both the fast path and the
 * result.
 */
package com.common.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.Utils

object PermissionUtils {
    /** the permission that reads the photo album */
    val STORAGE: String = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
    else Manifest.permission.READ_EXTERNAL_STORAGE

    /** Asks for [STORAGE]: [granted] runs when the user allows it (or had), else [denied]. */
    fun requestExternal(ctx: FragmentActivity, granted: () -> Unit, denied: () -> Unit) =
        request(ctx, arrayOf(STORAGE), granted, denied)

    /** Asks for [permissions]: [granted] runs when the user allows the first (or had), else [denied]. */
    fun request(ctx: FragmentActivity, permissions: Array<String>, granted: () -> Unit, denied: () -> Unit) {
        // Already granted: granted runs synchronously and no fragment is added.
        if (ctx.checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) return granted()
        val fragment = RequestFragment().also { it.granted = granted; it.denied = denied }
        // commitNow attaches the fragment at once, so requestPermissions on the next line has a
        // host.
        ctx.supportFragmentManager.beginTransaction().add(fragment, "permission").commitNow()
        // Request code 1 is not checked on the way back; each fragment only ever receives its own
        // request.
        fragment.requestPermissions(permissions, 1)
    }

    /**
     * Reads the GPS provider only; network location being on does not count.
     */
    fun getGpsStatus(): Boolean =
        (Utils.getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .isProviderEnabled(LocationManager.GPS_PROVIDER)

    /** Receives the answer to the permission request, then leaves. */
    class RequestFragment : Fragment() {
        var granted: () -> Unit = {}
        var denied: () -> Unit = {}

        override fun onRequestPermissionsResult(code: Int, permissions: Array<String>, results: IntArray) {
            // Removal is committed asynchronously, so the callbacks below still run while the
            // fragment is attached.
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
            // An empty result array, as with a cancelled request, counts as denied.
            if (results.firstOrNull() == PackageManager.PERMISSION_GRANTED) granted() else denied()
        }
    }
}
