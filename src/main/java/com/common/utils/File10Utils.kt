/*
 * Media helpers: an MD5 hex digest, a check of the album read permission, and the content URI of
 * every image in MediaStore.
 */
package com.common.utils

import android.content.ContentUris
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils

/** Files and media (scoped storage). */
object File10Utils {
    /**
     * utilcode returns uppercase hex, lowercased here; e.g. "AB12" becomes "ab12".
     */
    fun MD5(text: String): String = EncryptUtils.encryptMD5ToString(text).lowercase()

    /** the app may read the whole photo album */
    fun hasAllMedia(): Boolean =
        Utils.getApp().checkSelfPermission(PermissionUtils.STORAGE) == PackageManager.PERMISSION_GRANTED

    /** the album's images, or null when the media store cannot be read */
    fun getAllAlbumItem(): List<Uri>? {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Only the _ID column is read; each row's id is appended to the collection URI, and use
        // closes the cursor even when a step throws.
        return Utils.getApp().contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID), null, null, null)
            ?.use { c -> List(c.count) { c.moveToPosition(it); ContentUris.withAppendedId(images, c.getLong(0)) } }
    }
}
