// Stands in for ProgressFloatView of the widget library com.yechaoa.materialdesign (not served here):
// a floating ring that fills from 0 to 100 in FILL_TIME, pauses and resumes, and reports once full.
package com.yechaoa.materialdesign.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

class ProgressFloatView(context: Context) : View(context) {
    private var progress = 0f
    private var running = false
    private var onComplete: () -> Unit = {}
    private val size = (50 * resources.displayMetrics.density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = size / 10f }

    private val tick = object : Runnable {
        override fun run() {
            update(progress + 1f)
            if (running) postDelayed(this, FILL_TIME / 100)
        }
    }

    fun setOnFloatClickListener(listener: () -> Unit) = setOnClickListener { listener() }

    fun setProcessComplete(callback: () -> Unit) {
        onComplete = callback
    }

    fun isProgressComplete(): Boolean = progress >= 100f

    fun setCurrentProgress(value: Float) {
        pauseAnimator()
        update(value)
    }

    fun pauseAnimator() {
        running = false
        removeCallbacks(tick)
    }

    /** Fills on from where it stopped (does nothing while filling or when full). */
    fun resumeAnimator() {
        if (running || isProgressComplete()) return
        running = true
        postDelayed(tick, FILL_TIME / 100)
    }

    fun restartProgress() {
        pauseAnimator()
        update(0f)
        resumeAnimator()
    }

    private fun update(value: Float) {
        val wasComplete = isProgressComplete()
        progress = value
        invalidate()
        if (isProgressComplete() && !wasComplete) {
            running = false
            onComplete()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(size, size)

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        val oval = RectF(inset, inset, width - inset, height - inset)
        paint.color = Color.LTGRAY
        canvas.drawOval(oval, paint)
        paint.color = Color.RED
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }

    companion object {
        const val FILL_TIME = 30_000L
    }
}
