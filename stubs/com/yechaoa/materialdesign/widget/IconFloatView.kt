// Stands in for IconFloatView of the widget library com.yechaoa.materialdesign (not served here):
// a 50 dp icon floating over [parent] that reports clicks.
package com.yechaoa.materialdesign.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

@SuppressLint("ViewConstructor")
class IconFloatView(context: Context, parent: ViewGroup, iconRes: Int) : ImageView(context) {
    private val size = (50 * resources.displayMetrics.density).toInt()

    init {
        setImageResource(iconRes)
    }

    fun setOnFloatClickListener(listener: () -> Unit) = setOnClickListener { listener() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(size, size)
}
