// Stands in for IconFloatView of the widget library com.yechaoa.materialdesign (not served here):
// an icon floating over [parent] that reports clicks.
package com.yechaoa.materialdesign.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

@SuppressLint("ViewConstructor")
class IconFloatView(context: Context, parent: ViewGroup, iconRes: Int) : ImageView(context) {
    init {
        setImageResource(iconRes)
    }

    fun setOnFloatClickListener(listener: () -> Unit) = setOnClickListener { listener() }
}
