/*
 * A Runnable that reposts itself every 16 ms, stepping the view 4 px on each axis and reversing an
 * axis when the next step would leave the parent.
 */
package com.quabelio.qckj.widget

import android.view.View

/** Moves [view] around inside [parent], bouncing off its edges. */
class BouncingUtil(private val view: View, private val parent: View) : Runnable {
    private var dx = STEP
    private var dy = STEP
    private var running = false

    fun startAnim() {
        if (running) return
        running = true
        view.post(this)
    }

    fun stopAnim() {
        running = false
        view.removeCallbacks(this)
    }

    override fun run() {
        val maxX = (parent.width - view.width).toFloat().coerceAtLeast(0f)
        val maxY = (parent.height - view.height).toFloat().coerceAtLeast(0f)
        // Example: with a parent 100 wide and a view 20 wide, maxX is 80; at x 78 with dx 4 the
        // step would reach 82, so dx becomes -4 and x moves to 74.
        if (view.x + dx !in 0f..maxX) dx = -dx
        if (view.y + dy !in 0f..maxY) dy = -dy
        view.x = (view.x + dx).coerceIn(0f, maxX)
        view.y = (view.y + dy).coerceIn(0f, maxY)
        view.postDelayed(this, FRAME)
    }

    companion object {
        private const val STEP = 4f
        private const val FRAME = 16L
    }
}
