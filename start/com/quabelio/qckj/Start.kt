/*
 * Plays bridge calls against MainActivity under Robolectric and prints a running log of what the
 * app did. run() launches the activity, finds the bridge and dispatches each line through
 * reflection. report() prints only what is new since its last call, using counters of the logs,
 * toasts and dialogs already seen, and it drains the started activities. Started activities are
 * printed, not run.
 */
package com.quabelio.qckj

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The start: launches MainActivity as the launcher does, then plays the H5 page. Each line of the file named by
 * `-Dstart.file` is one bridge call (the method, then its arguments, split at blanks; the last argument takes the
 * rest of the line; `""` is an empty argument). After each call it runs the main looper for a second of the
 * page's time and prints what the app did.
 * Not a test: surefire runs it only when asked for by name (see README).
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun run() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.quabelio.qckj", MainActivity::class.java.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val webView = find(activity.window.decorView, WebView::class.java)!!
        println("started ${activity.javaClass.simpleName}, page ${shadowOf(webView).lastLoadedUrl}")
        val bridge = shadowOf(webView).getJavascriptInterface("android")
        report(activity)
        // The file defaults to start/example.txt when the property is unset; blank lines are
        // skipped.
        File(System.getProperty("start.file", "start/example.txt")).readLines().filter { it.isNotBlank() }.forEach { line ->
            val name = line.trim().substringBefore(' ')
            val rest = line.trim().substringAfter(' ', "")
            val words = if (rest.isEmpty()) emptyList() else rest.split(Regex("\\s+"))
            // Of the methods with this name, takes the one with the most parameters that the words
            // can fill: with 3 words, a 2-parameter method wins over a 7-parameter one.
            val method = bridge.javaClass.methods.filter { it.name == name }
                .sortedByDescending { it.parameterCount }
                .firstOrNull { it.parameterCount <= words.size } ?: error("no bridge call $name")
            // Splits with a limit so the last argument keeps its blanks: "true a=1 x" for 2
            // parameters gives "true" and "a=1 x".
            val parts = if (method.parameterCount == 0) emptyList() else rest.split(Regex("\\s+"), method.parameterCount)
            val args = parts.zip(method.parameterTypes).map { (text, type) ->
                val value = if (text == "\"\"") "" else text
                // Only Int parameters are converted, and text that is not a number throws; every
                // other parameter gets the String.
                if (type == Int::class.javaPrimitiveType) value.toInt() else value
            }
            println("> $line")
            // Called straight on the test thread, not through page JavaScript.
            method.invoke(bridge, *args.toTypedArray())
            // one second of the page's time: lets work on other threads (image loads) come back to the main thread
            repeat(10) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
            report(activity)
        }
    }

    /**
     * Counts already printed, so that each report prints only what is new.
     */
    private var logs = 0
    private var toasts = 0
    private var dialogs = 0

    private fun report(activity: MainActivity) {
        val all = ShadowLog.getLogs()
        // The app logs each script sent to the page with the "callJs>>" prefix.
        all.drop(logs).map { it.msg }.filter { it.startsWith("callJs>>") }
            .forEach { println("  page: ${it.removePrefix("callJs>>")}") }
        logs = all.size
        if (ShadowToast.shownToastCount() > toasts) {
            // A toast built from a custom view has no text, so the texts of its view are printed
            // instead.
            println("  toast: ${ShadowToast.getTextOfLatestToast() ?: texts(ShadowToast.getLatestToast().view)}")
            toasts = ShadowToast.shownToastCount()
        }
        ShadowDialog.getShownDialogs().drop(dialogs).forEach {
            println("  dialog: ${it.javaClass.simpleName} ${texts(it.window?.decorView)}")
        }
        dialogs = ShadowDialog.getShownDialogs().size
        val app = shadowOf(activity.application)
        // nextStartedActivity removes what it returns, so the sequence ends at null and prints
        // each start once.
        generateSequence { app.nextStartedActivity }.forEach { println("  started: ${it.toUri(0)}") }
    }

    /**
     * Gathers the non-empty texts of shown TextViews, depth first.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search that returns the first view of the type, or null.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
