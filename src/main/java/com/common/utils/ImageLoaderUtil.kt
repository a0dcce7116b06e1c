/*
 * Puts images into ImageViews: resources directly, and avatars from a URL on a new thread per
 * call.
 */
package com.common.utils

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL

object ImageLoaderUtil {
    fun loadImage(res: Int, view: ImageView) = view.setImageResource(res)

    /** Loads the avatar at [url] off the main thread into [view]. */
    fun loadAvatar(view: ImageView, url: String?) = Thread {
        try {
            // Decoding runs on the worker thread; only setImageBitmap is posted to the view's UI
            // thread, and a failure only logs, keeping the old image.
            val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            view.post { view.setImageBitmap(bitmap) }
        } catch (throwable: Throwable) {
            LogUtil.e("loadAvatar>>${throwable.message}")
        }
    }.start()
}
