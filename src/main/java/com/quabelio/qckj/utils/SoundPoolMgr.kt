/*
 * Holds a lazily created SoundPool of at most two streams in a companion field; release frees the
 * pool and clears the field, so the next getInstance builds a new pool.
 */
package com.quabelio.qckj.utils

import android.content.Context
import android.media.SoundPool

/** The app's one SoundPool, made on first use and released when the main page closes. */
class SoundPoolMgr private constructor() {
    private val soundPool = SoundPool.Builder().setMaxStreams(2).build()

    fun release() {
        soundPool.release()
        instance = null
    }

    companion object {
        private var instance: SoundPoolMgr? = null

        fun getInstance(ctx: Context): SoundPoolMgr = instance ?: SoundPoolMgr().also { instance = it }
    }
}
