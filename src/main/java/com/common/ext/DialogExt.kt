/*
 * Dialog helpers that show only while the host activity is not finishing; a context that is not an
 * Activity always shows.
 */
package com.common.ext

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import com.quabelio.qckj.R

/** Shows the dialog over [context], unless that activity is already finishing. */
fun Dialog.show(context: Context) {
    if ((context as? Activity)?.isFinishing != true) show()
}

/** Shows the dialog in its loading state: its `pbLoading` view runs. */
fun Dialog.showLoading(context: Context) {
    // A dialog without pbLoading still shows, only without the spinner.
    findViewById<View>(R.id.pbLoading)?.visibility = View.VISIBLE
    show(context)
}
