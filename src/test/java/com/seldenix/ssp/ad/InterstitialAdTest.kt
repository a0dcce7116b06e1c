/*
 * Robolectric tests for the interstitial ad. Each test writes an ad JSON file and points AdServer
 * at it through a system property. It then shows the ad on a plain Activity and records every
 * listener callback in log. show() returns the wrapper, and the tests inspect the views of the ad
 * it holds. Materials load off the main thread, so waitFor polls a condition while draining the
 * main looper, and idle advances looper time for timers and the load timeout.
 */
package com.seldenix.ssp.ad

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seldenix.ssp.ad.api.interstitial.*
import com.seldenix.ssp.ad.download.DownloadDbHelper
import com.seldenix.ssp.ad.interstitial.*
import com.seldenix.ssp.ad.server.AdServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InterstitialAdTest {
    /**
     * Runs before act is built so that real view animations are used and a started animation can
     * be seen on a view.
     */
    init { ShadowView.setUseRealViewAnimations(true) }
    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity and an empty log.
     */
    val act: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val log = mutableListOf<String>()
    lateinit var ad: InterstitialAdWrapper
    val impl get() = ad.adImpl
    /**
     * A path relative to the module directory, so the tests must run with the module as their
     * working directory.
     */
    val img = File("src/main/res/drawable/nmadssp_icon_shake.png").toURI()

    /**
     * Writes the bytes to a cache file and returns its file: URI, so materials load without a
     * network.
     */
    fun url(name: String, bytes: ByteArray) = File(act.cacheDir, name).apply { writeBytes(bytes) }.toURI().toString()
    /**
     * m must end with a comma because deeplink follows it; the long title and description make
     * truncation visible.
     */
    fun json(render: String = "2", type: Int = 0, m: String = "\"imageUrl\":\"$img\",", i: String = "") =
        """{"renderType":"$render","interactionType":$type,"material":{"title":"Title123456789","desc":"Description123",$m"deeplink":"http://127.0.0.1/p"},"interaction":{$i}}"""

    fun show(json: String, ready: Boolean = true): InterstitialAdWrapper {
        // requestInterstitial reads this property on every call, so each show() uses the file it
        // just wrote.
        System.setProperty("seldenix.ad.file", File(act.cacheDir, "ad.json").apply { writeText(json) }.path)
        ad = InterstitialAdImpl.show(act, AdServer.requestInterstitial("p")) as InterstitialAdWrapper
        ad.setInterstitialAdInteractionListener(object : SAInterstitialAdInteractionListener {
            override fun onAdShow() { log += "show" }
            override fun onAdClick() { log += "click" }
            override fun onAdClose() { log += "close" }
            override fun onAdError(msg: String, code: Int) { log += "$code $msg" }
        })
        ad.setInterstitialAdVideoListener(object : SAInterstitialAdVideoListener {
            override fun onVideoPause() { log += "pause" }
            override fun onVideoResume() { log += "resume" }
            override fun onVideoTimeout() { log += "timeout" }
        })
        // With ready false, the caller can watch what happens before the material has loaded;
        // otherwise the 200 ms idle lets the dialog appear.
        if (ready) { waitFor { impl.materialReady }; idle() }
        return ad
    }

    fun idle(ms: Long = 200) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    fun waitFor(cond: () -> Boolean) {
        // Up to 300 tries 10 ms apart, about 3 s of wall time, running due main-looper tasks
        // between tries.
        repeat(300) { if (cond()) return; Thread.sleep(10); shadowOf(getMainLooper()).idle() }
        fail("timed out")
    }
    fun dialog() = ShadowDialog.getLatestDialog()
    fun opened() = shadowOf(act).nextStartedActivity?.dataString
    fun texts(v: View): List<TextView> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    @Test fun dialogLayoutAppAdSixElements() {
        // An app ad (type 1) with the three six-element links.
        show(json(type = 1, m = """"imageUrl":"$img","iconurl":"$img","permissionUrl":"http://127.0.0.1/perm","privacyUrl":"http://127.0.0.1/priv","appIntro":"http://127.0.0.1/intro","""))
        assertTrue(dialog().isShowing && impl.dialogLayout && log == listOf("show"))
        // The name is cut to 6 characters and the intro to 10: "Title123456789" gives "Title1".
        assertEquals("Title1", impl.appNameView.text); assertEquals("Descriptio", impl.appIntroView.text)
        // The icon loads asynchronously, so the test waits until the decoded bitmap is 80 px wide.
        waitFor { (impl.appIconView.drawable as? BitmapDrawable)?.bitmap?.width == 80 }
        val six = texts(impl.sixElementContainer)
        assertEquals(3, six.size)
        // Clicking each text opens its URL, in the order perm, priv, intro.
        assertEquals(listOf("perm", "priv", "intro").map { "http://127.0.0.1/$it" }, six.map { it.performClick(); opened() })
        // An empty title on a non-app ad falls back to default texts and the default icon, and
        // hides the six elements.
        show(json(m = "\"imageUrl\":\"$img\",\"title\":\"\","))
        assertEquals("查看网页", impl.appNameView.text.toString()); assertEquals("查看", impl.downloadButtonText.text.toString())
        assertEquals(View.GONE, impl.sixElementContainer.visibility)
        assertEquals(R.drawable.nmadssp_h5_icon_default, shadowOf(impl.appIconView.drawable).createdFromResId)
    }

    @Config(qualifiers = "xlarge")
    @Test fun fullScreenAndTablet() {
        val dm = act.resources.displayMetrics
        show(json(render = "1"))
        assertTrue(dialog().isShowing && !impl.dialogLayout)
        // renderType "1" fills the screen width and hides the download progress bar.
        assertEquals(dm.widthPixels, dialog().window!!.attributes.width)
        assertEquals(View.GONE, impl.downloadProgressBar.visibility)
        show(json())
        assertTrue(!impl.dialogLayout && impl.downloadButtonText.text == "查看详情")
        // The default render type on a tablet takes 85% of the width, truncated: 1280 px gives
        // 1088.
        assertEquals((dm.widthPixels * 0.85f).toInt(), dialog().window!!.attributes.width)
    }

    @Test fun gifAndVideo() {
        val gif = "47494638396101000100800000000000ffffff21f90401000000002c00000000010001000002024401003b"
        show(json(m = "\"gifUrl\":\"${url("a.gif", gif.chunked(2).map { it.toInt(16).toByte() }.toByteArray())}\","))
        waitFor { impl.gifContentView.drawable != null }
        // A gif material leaves imageBitmap unset.
        assertNull(impl.imageBitmap)
        // Cleared so that the assert below sees only the video ad's callbacks.
        log.clear()
        // The video bytes don't matter, because Robolectric's VideoView shadow only records state.
        show(json(m = "\"videoUrl\":\"${url("a.mp4", ByteArray(9))}\","))
        val video = shadowOf(impl.videoController.videoView)
        assertSame(impl.videoController.videoView, impl.videoContainer.getChildAt(0))
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // The first child of the audio switch toggles pause and resume, and each change reaches
        // the video listener.
        val switch = impl.audioSwitchContainer.getChildAt(0)
        switch.performClick(); assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        switch.performClick(); assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals(listOf("show", "pause", "resume"), log)
    }

    @Test fun timeoutAndFinishingActivity() {
        show(json(m = "\"videoUrl\":\"file:/gone.mp4\","), false)
        val impl = impl
        // Nothing is reported at 3.8 s, but by 4.1 s the timeout and the error have fired, so the
        // limit lies between them.
        idle(3800); assertTrue(log.isEmpty())
        idle(300); assertEquals(listOf("timeout", "100006 素材加载超时"), log)
        // Material that arrives after the timeout shows no dialog and sends no further callback.
        impl.materialReady = true; idle(1000)
        assertNull(dialog()); assertEquals(2, log.size)
        // An ad with no material at all times out the same way.
        show("""{"renderType":"2"}""", false); idle(4100)
        assertNull(dialog()); assertEquals("100006 素材加载超时", log.last())
        // Once the activity is finishing, show fails at once with the same code.
        act.finish()
        show(json())
        assertEquals("100006 Show failure", log.last()); assertNull(dialog())
    }

    @Test fun appDownloadAndReset() {
        val link = url("app.apk", ByteArray(50000) { it.toByte() })
        // The app link is pointed at a local 50000-byte file, so clicking downloads it.
        val app = json(type = 1).replace("http://127.0.0.1/p", link)
        show(app)
        impl.downloadProgressBar.performClick()
        waitFor { impl.downloadState == 2 }
        // Saved under externalCacheDir/nmssp_download with the URL's last path segment as the
        // name; state 2 means finished.
        val file = File(act.externalCacheDir, "nmssp_download/app.apk")
        assertEquals(50000, file.length())
        assertEquals(100, impl.downloadProgressBar.progress); assertEquals("安装", impl.downloadButtonText.text)
        // Changing renderType to "1" still finds the earlier download, with a different button
        // text.
        show(app.replace("\"2\"", "\"1\""))
        assertEquals(2, impl.downloadState); assertEquals("点击安装", impl.downloadButtonText.text)
        // With the file deleted, the next show resets the state, the progress and the stored
        // downloaded size to 0.
        file.delete()
        show(app)
        assertEquals(0, impl.downloadState); assertEquals(0, impl.downloadProgressBar.progress)
        val db = DownloadDbHelper(act)
        assertEquals(0, db.query(db.writableDatabase, link).downloadedSize)
    }

    @Test fun wrapperClickCloseDestroy() {
        show(json())
        impl.adView.performClick()
        assertEquals("http://127.0.0.1/p", opened())
        // The countdown view closes the dialog and reports close after click.
        impl.closeCountdownView.performClick()
        assertEquals(listOf("show", "click", "close"), log); assertFalse(dialog().isShowing)
        show(json())
        val bitmap = ad.coverBitmap
        ad.destroy()
        // destroy dismisses the dialog, recycles the cover bitmap and drops the ad; the second
        // call must not throw.
        assertTrue(!dialog().isShowing && bitmap.isRecycled && ad.adImpl == null)
        ad.destroy()
    }

    /**
     * The shake settings go into the interaction object; returns the decorator of the newly shown
     * ad.
     */
    fun shake(i: String) = show(json(i = "\"shake\":{$i}")).adImpl.shakeDecorator

    @Test fun shakePanelStyles() {
        for (style in 1..3) {
            val d = shake("\"style\":$style")
            // Each style puts exactly one view into the shake container.
            assertEquals(1, impl.shakeContainer.childCount)
            d.bodyIcon.performClick(); d.shakeView.performClick()
            if (style < 3) waitFor { d.bodyIcon.animation != null }
        }
        // Both views count as clicks in every style: 2 × 3 styles = 6.
        assertEquals(6, log.count { it == "click" })
    }

    @Test fun shakingPastThresholdsForTimeClicks() {
        val sm = shadowOf(act.getSystemService(SensorManager::class.java))
        // Sensors are added before the ad is shown, so its listener finds them when it registers.
        val acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { sm.addSensor(it) }
        val gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE).also { sm.addSensor(it) }
        shake("\"style\":1")
        // Sends both sensors the same timestamp, in nanoseconds, with the value on the first axis.
        fun send(a: Float, g: Float, ms: Long) = listOf(acc to a, gyro to g).forEach { (s, v) ->
            sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(floatArrayOf(v, 0f, 0f)).setTimestamp(ms * 1000000).build())
        }
        (0..30L).forEach { send(14f, 1f, it * 100) }   // too weak
        (40..55L).forEach { send(16f, 1f, it * 100) }  // 1.5 s: too short
        // This event breaks the run, so the final run starts afresh at 5.7 s.
        send(16f, 0.3f, 5600)                          // rotation below 25 °/s
        assertFalse("click" in log)
        (57..80L).forEach { send(16f, 1f, it * 100) }
        // The run from 5.7 s to 8.0 s lasts 2.3 s and gives one click, not one per event.
        assertEquals(1, log.count { it == "click" })
    }

    @Test fun style3IconsThenToast() {
        val d = shake("\"style\":3")
        // Style 3 starts with its body icon hidden; 3 s later it shows and animates, and 3 s after
        // that it gives way to the toast icon.
        assertEquals(View.INVISIBLE, d.bodyIcon.visibility)
        idle(3000)
        assertTrue(d.bodyIcon.visibility == View.VISIBLE && d.bodyIcon.animation != null)
        idle(3000)
        assertTrue(d.bodyIcon.visibility == View.GONE && d.toastIcon.visibility == View.VISIBLE)
        d.toastIcon.performClick()
        assertEquals("click", log.last())
    }
}
