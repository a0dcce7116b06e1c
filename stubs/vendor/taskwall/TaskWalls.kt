// Stands in for the task-wall SDKs (Dy, voice red packet, Mg, Bbt, Yy): no network, each wall is a plain
// placeholder dialog naming the wall and the user.
package vendor.taskwall

import android.app.Dialog
import android.content.Context
import android.widget.TextView

object TaskWalls {
    fun openDy(context: Context, userId: String) = show(context, "Dy", userId)

    fun loadVoiceAd(context: Context, userId: String) = show(context, "Voice red packet", userId)

    fun openMg(context: Context, userId: String) = show(context, "Mg", userId)

    fun openBbt(context: Context, userId: String) = show(context, "Bbt", userId)

    fun openYy(context: Context, userId: String, type: Int) = show(context, "Yy $type", userId)

    private fun show(context: Context, wall: String, userId: String) = Dialog(context).apply {
        setTitle(wall)
        setContentView(TextView(context).apply { text = "$wall tasks: $userId" })
    }.show()
}
