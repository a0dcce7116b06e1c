/*
 * A lazily created singleton that opens the task walls for the stored user. userId is read from
 * preferences at each call, so a new sign-in takes effect without rebuilding it.
 */
package com.quabelio.qckj.ads

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.common.utils.SPUtils
import vendor.taskwall.TaskWalls

/** Opens the task walls for the signed-in user (KEY_USER_ID). */
class Task private constructor() {

    private val userId get() = SPUtils.getString("KEY_USER_ID")

    fun startDy(context: Context) = TaskWalls.openDy(context, userId)

    fun loadVoiceAd(context: Context) = TaskWalls.loadVoiceAd(context, userId)

    fun startMg(context: Context) = TaskWalls.openMg(context, userId)

    /**
     * Opens on utilcode's top activity instead of a passed context.
     */
    fun startBbt() = TaskWalls.openBbt(ActivityUtils.getTopActivity(), userId)

    fun startYy(context: Context, type: Int) = TaskWalls.openYy(context, userId, type)

    companion object {
        // lazy makes creation synchronized and deferred until the first getInstance.
        private val task by lazy { Task() }

        fun getInstance() = task
    }
}
