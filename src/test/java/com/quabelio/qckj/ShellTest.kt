/*
 * Robolectric tests that drive MainActivity through its JavaScript bridge, calling its methods the
 * way the H5 page does, then checking views, toasts, started intents and the script sent back to
 * the page. Each test first calls start(), which builds the activity and picks out the WebView and
 * the object registered under "android". page{} calls the bridge and then runs the main looper, so
 * UI work that was posted lands before the asserts. Replies to the page are read from the WebView
 * shadow's last evaluated script. Timed behaviour (reloads, reward progress, the flying icon) is
 * measured by advancing looper time with idle(ms).
 */
package com.quabelio.qckj

import android.Manifest.permission.READ_MEDIA_IMAGES
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Rect
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.common.ext.getDp
import com.common.utils.SPUtils
import com.yechaoa.materialdesign.widget.IconFloatView
import com.yechaoa.materialdesign.widget.ProgressFloatView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Set by start(), so every test must call start() before using b, web or js; a second start()
     * replaces all three with a fresh activity.
     */
    private lateinit var a: MainActivity
    private lateinit var web: WebView
    private lateinit var js: MainActivity.AndroidInterface
    /**
     * A getter, not a copy, so after a restart it reads the binding of the current activity.
     */
    private val b get() = a.binding
    /**
     * Holds only the most recent script, because each call overwrites it, so an assert must follow
     * its own call; null when nothing was evaluated on this WebView.
     */
    private val lastJs: String? get() = shadowOf(web).lastEvaluatedJavascript
    private val toast: String? get() = ShadowToast.getTextOfLatestToast()

    private fun start(intent: Intent? = null) {
        // setup() takes the activity to resumed; passing an intent lets a test relaunch with an
        // intent that the app itself started.
        a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Assumes the WebView is the first child of flContent; adding a view ahead of it breaks
        // every test here.
        web = b.flContent.getChildAt(0) as WebView
        js = shadowOf(web).getJavascriptInterface("android") as MainActivity.AndroidInterface
    }

    /**
     * Advances the looper clock by ms and runs every task due by then; with 0 it runs only what is
     * due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun page(call: MainActivity.AndroidInterface.() -> Unit) {
        // The call runs on the test thread; the idle() that follows runs whatever it posted to the
        // main looper.
        js.call()
        idle()
    }

    private fun js(expected: String) = assertEquals(expected, lastJs)

    private fun vis(expected: Int, vararg views: View) = views.forEach { assertEquals(expected, it.visibility) }

    @Test
    fun startLoadsPageRegistersBridgeAndAnswersOtherAppParamOnce() {
        start()
        // Only the prefix is compared because the loaded URL ends with a time parameter.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("https://h5.example?time="))
        // Checks that the same bridge type is also registered under a second name.
        assertTrue(shadowOf(web).getJavascriptInterface("withdraw") is MainActivity.AndroidInterface)
        listOf(b.ivFdVideo, b.ivTigerRandomVideo, b.ivTigerVideo, b.ivFly, b.ivFdHb, b.ivTigerHb)
            .forEach { assertNotNull(it.drawable) }
        // jumpApp to this package starts an activity; that intent is then fed back into start() to
        // act as the other app opening this one.
        page { jumpApp(a.packageName, "p=1") }
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(a.packageName, intent.component!!.packageName)
        start(intent)
        // The relaunched activity hands the parameter to the page and clears the stored key, so a
        // later plain launch evaluates no script: the parameter is answered once only.
        js("getOtherAppParamCallback(\"p=1\")")
        assertEquals("", SPUtils.getString(BaseWebActivity.KEY_OTHER_APP_PARAM))
        start()
        assertNull(lastJs)
    }

    @Test
    fun redEnvelopePanelShowsRefreshesAndHides() {
        start()
        // The panel's children are read by position: 0 is the title, 1 the text and 2 the WebView.
        val panel = b.mRedEnvelopeFragmentView
        val pw = shadowOf(panel.getChildAt(2) as WebView)
        page { switchHomeTab("1") }
        vis(VISIBLE, b.rlKsVideo)
        // The query "a=1" is joined to the URL with "?", and showing the panel hides the video
        // tab.
        page { switchRedEnvelope("true", "a=1", "file:///r.html", "1", "hi", null, "") }
        vis(VISIBLE, b.rlRedEnvelope)
        vis(GONE, b.rlKsVideo)
        assertEquals("hi", (panel.getChildAt(1) as TextView).text.toString())
        assertEquals("file:///r.html?a=1", pw.lastLoadedUrl)
        // The first reload comes exactly 3000 ms after showing (none at 2999, one at 3000), and a
        // second within the next 3200 ms.
        idle(2999)
        assertEquals(0, pw.reloadInvocations)
        idle(1)
        assertEquals(1, pw.reloadInvocations)
        idle(3200)
        assertEquals(2, pw.reloadInvocations)
        page { switchRedEnvelope("false", "") }
        vis(GONE, b.rlRedEnvelope)
        // Once hidden, no reload happens in 20 s, so hiding stops the timer.
        idle(20_000)
        assertEquals(2, pw.reloadInvocations)
        page { switchRedEnvelope("true", "b=2", "file:///s.html", "0", "", "100", "x") }
        assertEquals("file:///s.html?b=2", pw.lastLoadedUrl)
        // With these arguments two more reloads happen within 3300 ms.
        idle(100 + 3200)
        assertEquals(4, pw.reloadInvocations)
        page { switchDjTab("1", 0) }
        vis(VISIBLE, b.rlDrama)
        // The two-argument call also works, and showing the panel hides whichever tab view was
        // showing.
        page { switchRedEnvelope("true", "c=3") }
        vis(VISIBLE, b.rlRedEnvelope)
        vis(GONE, b.rlDrama)

        page { setRedEnvelopeTitle("T") }
        val title = panel.getChildAt(0) as TextView
        assertEquals("T", title.text.toString())
        title.performClick()
        js("onRedEnvelopeTitleClick(\"\")")
        page { showVideoUser("0") }
        // "0" gives INVISIBLE, not GONE, so the view keeps its layout space.
        vis(INVISIBLE, b.rlVideoUser)
        page { showVideoUser("1") }
        vis(VISIBLE, b.rlVideoUser)
        page { setTabBarHeight(50) }
        // The height is in dp and is truncated to whole pixels; at density 1.5, 50 becomes 75 px
        // of bottom padding.
        assertEquals((50 * a.resources.displayMetrics.density).toInt(), b.flContent.paddingBottom)
    }

    @Test
    fun floatViewsFillPauseResumeAndClick() {
        start()
        page { ballSwitch("1") }
        val pf = (0 until b.layoutTop.childCount).map { b.layoutTop.getChildAt(it) }
            .filterIsInstance<ProgressFloatView>().single()
        // The cache icon is taken to be the last child of layoutTop at this point.
        val cache = b.layoutTop.getChildAt(b.layoutTop.childCount - 1) as IconFloatView
        vis(VISIBLE, pf, cache)
        idle(15_000)
        // Only unpaused time fills the ball: 15 s plus 14 s is not enough, 31 s is, and the 60 s
        // pause counts for nothing.
        a.pauseRewardProgress()
        idle(60_000)
        assertFalse(pf.isProgressComplete())
        a.resumeRewardProgress()
        idle(14_000)
        assertFalse(pf.isProgressComplete())
        idle(2_000)
        assertTrue(pf.isProgressComplete())
        page { showKc("1"); showKf("1") }
        // showKc and showKf each add a view at the end of layoutTop, kc first.
        val (kc, kf) = (b.layoutTop.childCount - 2 until b.layoutTop.childCount).map { b.layoutTop.getChildAt(it) }
        vis(VISIBLE, kc, kf)
        // Lets layout run so that the positions measured below are final.
        idle()
        val icons = listOf(kc, kf, cache).map { v ->
            IntArray(2).also { v.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + v.width, it[1] + v.height) }
        }
        val screen = a.resources.displayMetrics.let { Rect(0, 0, it.widthPixels, it.heightPixels) }
        icons.forEach { assertTrue("$it on $screen", !it.isEmpty && screen.contains(it)) }
        // Each icon must be non-empty and wholly on screen, and neighbours kc/kf and kf/cache must
        // not overlap.
        assertFalse(Rect.intersects(icons[0], icons[1]) || Rect.intersects(icons[1], icons[2]))
        kc.performClick()
        js("onKcFloatClick(\"\")")
        // With no further click, five minutes of looper time end with onRedEnvelope as the latest
        // script.
        idle(300_000)
        js("onRedEnvelope(\"\")")
        kf.performClick()
        js("onKfFloatClick(\"\")")
        pf.performClick()
        js("onRedEnvelope(\"\")")
        // Restarting empties the completed ball again.
        a.restartRewardProgress()
        assertFalse(pf.isProgressComplete())
        cache.performClick()
        assertEquals("缓存已清理", toast)
        page { ballSwitch("0"); showKc("0") }
        // Turning the ball off hides it as INVISIBLE but removes the cache icon as GONE.
        vis(INVISIBLE, pf, kc)
        vis(GONE, cache)
    }

    @Test
    fun redButtonsShowHideAndAskThePageToOpen() {
        start()
        page { showRewardRedFix("1"); showRewardRedAnimate("1"); showRedEnvelopeFd("1"); showRedEnvelopeTiger("1") }
        vis(VISIBLE, b.ivFdVideo, b.ivFly, b.ivFdHb, b.ivTigerHb, b.ivTigerVideo)
        page { showRewardRedRandom("1", "1") }
        vis(VISIBLE, b.ivTigerRandomVideo)
        // The random button lands in [60dp, width-110dp) across and [140dp, height-140dp) down.
        assertTrue(b.ivTigerRandomVideo.x.toInt() in getDp(60) until ScreenUtils.getScreenWidth() - getDp(110))
        assertTrue(b.ivTigerRandomVideo.y.toInt() in getDp(140) until ScreenUtils.getScreenHeight() - getDp(140))
        b.ivTigerHb.performClick()
        js("onRedEnvelope(\"\")")
        page { switchRedEnvelope("true", "", "", "1", "", "", "") }
        b.ivFdVideo.performClick()
        js("clickOpen(\"\")")
        page { showRewardRedFix("0"); showRewardRedAnimate("0"); showRedEnvelopeFd("0"); showRedEnvelopeTiger("0") }
        vis(GONE, b.ivFdVideo, b.ivFly, b.ivFdHb, b.ivTigerHb, b.ivTigerVideo)
        // rlKsVideo is shown first so that it has a width for the flying icon to cross.
        page { switchHomeTab("1"); showRewardRedAnimate("1") }
        // Sampling x every 16 ms for 4.8 s must reach exactly both edges, 0 and rlKsVideo.width -
        // ivFly.width, so the icon bounces edge to edge without leaving the view.
        val xs = (1..300).map { idle(16); b.ivFly.x }
        assertEquals(0f, xs.min())
        assertEquals((b.rlKsVideo.width - b.ivFly.width).toFloat(), xs.max())
        page { showRewardRedAnimate("0") }
        val stopped = b.ivFly.x
        // After "0" x stays fixed, so the animation is stopped and not only hidden.
        idle(500)
        assertEquals(stopped, b.ivFly.x, 0f)
    }

    @Test
    fun deviceQueriesAnswerFromTheDevice() {
        start()
        val cr = a.contentResolver
        // Settings are written through Robolectric's resolver, so the callback reflects this
        // device state; callback names differ in case and must match exactly.
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        page { getBarrierfree() }
        js("getBarrierfreecallback(true)")
        Settings.Global.putInt(cr, Settings.Global.ADB_ENABLED, 0)
        page { getDeveloper() }
        js("getDevelopercallback(false)")
        shadowOf(a.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        page { getIsOpenPos() }
        js("getIsposcallback(false)")
        ClipboardUtils.copyText("clip")
        page { getClipboardData() }
        js("ClipboardDatacallback(\"clip\")")
        page { getTextLabel() }
        js("getTextLabelCallback(\"316e67e4dfec3034be235bcba0366f8b\")")
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "a1d2")
        page { getAndroidId() }
        js("getAndroidIdCallback(\"a1d2\")")
        page { getDeviceInfo() }
        assertTrue(lastJs!!.startsWith("getDeviceInfoCallback(") && "a1d2" in lastJs!!)
        page { getOaid() }
        // The reply repeats the stored KEY_OAID value; unlike the other replies, it has a blank
        // before "(".
        js("getOaidCallback (\"${SPUtils.getString("KEY_OAID")}\")")
        page { getAllInstallApp() }
        assertTrue(lastJs!!.startsWith("getAllInstallAppCallback(") && "com.quabelio.qckj" in lastJs!!)
        page { getIsInstallApp(a.packageName) }
        js("getIsInstallAppCallback(\"true\")")
        page { getIsInstallApp("no.such.app") }
        js("getIsInstallAppCallback(\"false\")")
        page { getHsParams() }
        assertTrue(lastJs!!.startsWith("setHsDeviceParams("))
    }

    @Test
    fun galleryCountAsksForThePermission() {
        start()
        page { getGalleryCount() }
        val req = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(READ_MEDIA_IMAGES), req.requestedPermissions.toList())
        // Robolectric shows no permission dialog, so the test delivers the denial itself through
        // onRequestPermissionsResult.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        idle()
        assertEquals("请允许访问内部存储权限,否则无法后续功能", toast)
        shadowOf(a.application).grantPermissions(READ_MEDIA_IMAGES)
        repeat(3) {
            a.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("_display_name", "$it.png") })
        }
        page { getGalleryCount() }
        // After the grant, the count comes from MediaStore: three inserted images give 3.
        js("getGalleryCountCallback(3)")
    }

    @Test
    fun navigationOpensPagesAppsAndHandlesBack() {
        start()
        // openUrl hands the address to an ACTION_VIEW intent instead of loading it in the app's
        // WebView.
        page { openUrl("https://x.test/a") }
        shadowOf(a).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://x.test/a", it.dataString)
        }
        page { skipWebPage("file:///p.html") }
        // skipWebPage starts JhlActivity; built from that intent, it shows the URL in the WebView
        // that is the first child of its content view.
        val jhl = Robolectric.buildActivity(JhlActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val jw = jhl.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("file:///p.html", shadowOf(jw).lastLoadedUrl)
        page { skipOtherApp(a.packageName) }
        assertEquals(a.packageName, shadowOf(a).nextStartedActivity.component!!.packageName)

        shadowOf(web).setCanGoBack(true)
        // With history, a back press from the page goes back once in the WebView.
        page { onBackPressedWeb() }
        assertEquals(1, shadowOf(web).goBackInvocations)
        shadowOf(web).setCanGoBack(false)
        page { onBackPressedWeb() }
        // Without history, the first press only shows a toast; the next back press finishes the
        // activity.
        assertEquals("再按一次退出程序", toast)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)

        // A fresh activity is used because the previous one is already finishing.
        start()
        page { finishPage() }
        assertTrue(a.isFinishing)
    }

    @Test
    fun toastCacheAndUserInfo() {
        start()
        page { showToast("hi") }
        assertEquals("hi", toast)
        val file = File(a.cacheDir, "c.tmp").apply { writeText("x") }
        page { clearCache() }
        assertFalse(file.exists())
        assertEquals("缓存已清理", toast)

        page { userInfo("""{"id":"7","nickname":"N","coins":5}""") }
        // Plain coins show ivGoldNum with the number, and the id is shown with a prefix.
        vis(VISIBLE, b.layoutUser, b.ivGoldNum)
        vis(GONE, b.ivGoldNum2)
        assertEquals(listOf("N", "我的邀请码:7", "5"), listOf(b.tvName, b.tvCode, b.tvGoldNum).map { it.text.toString() })
        // The custom texts replace the code and coin texts and switch the gold icon to ivGoldNum2.
        page { userInfo("""{"id":"7","customIdText":"C","customCoinsText":"9+"}""") }
        assertEquals(listOf("C", "9+"), listOf(b.tvCode, b.tvGoldNum).map { it.text.toString() })
        vis(GONE, b.ivGoldNum)
        vis(VISIBLE, b.ivGoldNum2)
        // Unparsable JSON hides the user layout instead of failing.
        page { userInfo("{") }
        vis(GONE, b.layoutUser)
        page { setUseInfo("""{"u":1}""") }
        // The string is stored as given under KEY_USE_INFO.
        assertEquals("""{"u":1}""", SPUtils.getString("KEY_USE_INFO"))
    }
}
