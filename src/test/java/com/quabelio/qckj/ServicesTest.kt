/*
 * Checks under Robolectric how MainActivity's page interface answers the web page for ads, tabs,
 * walls, logins, payment, sharing and location. Most checks run a call, idle the main looper and
 * compare the last script evaluated in the WebView. Others read the app's log lines, dialogs,
 * started intents, binding views or SPUtils values. SPUtils and system properties outlive a test,
 * so the banner and interstitial tests put back what they change.
 */
package com.quabelio.qckj

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.common.ext.getDp
import com.common.utils.File10Utils
import com.common.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val page by lazy { main.AndroidInterface() }
    /**
     * A getter, so each use reads the activity's current binding.
     */
    private val b get() = main.binding

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * An empty string when nothing has been evaluated yet.
     */
    private fun js(): String = shadowOf(b.flContent.getChildAt(0) as WebView).lastEvaluatedJavascript ?: ""
    /**
     * Returns the newest script after the call, which is that call's answer only if it sent one;
     * call { } just idles and reads, for answers that come from a later event.
     */
    private fun call(block: MainActivity.AndroidInterface.() -> Unit): String = page.block().let { idle(); js() }

    /** what the app logged since the last call (callJs scripts, reward progress, reports) */
    private fun logs() = ShadowLog.getLogs().map { it.msg }.also { ShadowLog.clear() }

    @Test
    fun showDrawAdShowsTheServersInterstitialAndCloseDestroysIt() {
        // The image URL is a local file URI pointing to a drawable in the source tree.
        val cover = java.io.File("src/main/res/drawable/icon_fd.png").toURI()
        val ad = java.io.File(main.cacheDir, "ad.json").apply {
            writeText("""{"renderType":"2","interactionType":0,"material":{"title":"T","imageUrl":"$cover"},"interaction":{}}""")
        }
        // The system property names the ad file written above for the duration of the test.
        System.setProperty("seldenix.ad.file", ad.path)
        call { show_draw_Ad() }
        // Up to 100 rounds: while no dialog shows, sleep 20 ms of real time for background work,
        // and every round moves the looper 100 ms so posted results run.
        repeat(100) { if (ShadowDialog.getLatestDialog()?.isShowing != true) Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        val dialog = ShadowDialog.getLatestDialog()
        // interstitial>>show in the log confirms that the ad's show path ran, not just that some
        // dialog appeared.
        assertTrue(dialog.isShowing && "interstitial>>show" in logs())
        dialog.findViewById<View>(com.seldenix.ssp.ad.R.id.xml_interstitial_tv_close_cd).performClick()
        assertTrue(!dialog.isShowing)
        System.clearProperty("seldenix.ad.file")
    }

    @Test
    fun rewardAdsAnswerThePageAndResumeTheProgress() {
        // pre_showad comes first, with the same ids the shows use.
        call { pre_showad("u1", "o1") }
        // The argument each callback gets: the ids as a JSON string, quoted as one script
        // argument.
        val answer = "(\"{\\\"userId\\\":\\\"u1\\\",\\\"options\\\":\\\"o1\\\"}\")"
        listOf<MainActivity.AndroidInterface.() -> Unit>(
            { showad("u1", "o1") }, { showadReward("u1", "o1") }, { showRewardAdCommon("u1", "o1") }
        ).zip(listOf("showad", "showadReward", "showRewardAdCommon")).forEach { (show, name) ->
            call(show)
            // Drops the logs from showing, so all four lines below must come from the dismiss.
            logs()
            ShadowDialog.getLatestDialog().dismiss(); idle()
            // Order matters: both callbacks, then the progress resume, then the delayed-dialog
            // reset; the filter keeps the callJs lines and those starting with "res".
            assertEquals(
                listOf("callJs>>${name}Callback$answer", "callJs>>${name}CloseCallback$answer",
                    "resumeRewardProgress", "resetDelayRewardDialog"),
                logs().filter { it.startsWith("callJs") || it.startsWith("res") }
            )
        }
    }

    @Test
    fun bannerFillsFlAdAndItsCloseEmptiesIt() {
        // Clears older logs so the check below sees only this call.
        logs()
        call { show_banner_Ad() }
        assertTrue("show_banner_ad" in logs())
        val ad = b.flAd.getChildAt(0) as ViewGroup
        // The ad is 80 dp high, converted to px by getDp.
        assertEquals(getDp(80), ad.layoutParams.height)
        assertEquals(View.VISIBLE, b.flAd.visibility)
        (ad.getChildAt(1) as TextView).performClick()
        assertEquals(0, b.flAd.childCount)
        assertEquals(View.GONE, b.flAd.visibility)
        // openAd 0: no banner, no reward dialog (utilcode's SPUtils outlives the test: set back after)
        call { openAd("0"); show_banner_Ad(); showRewardRed("{}"); showRewardRed2(); showRewardNone() }
        assertEquals(0, b.flAd.childCount)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        page.openAd("1")
    }

    @Test
    fun videoAndDramaPanelsExcludeEachOther() {
        call { switchHomeTab("1") }
        assertEquals(View.VISIBLE, b.rlKsVideo.visibility)
        // the video page shows: the card ad comes with it
        assertEquals(View.VISIBLE, b.cardAdLayout.visibility)
        assertEquals(1, b.cardAdLayout.childCount)
        // back: the video page first (a page it opened over itself), then the web page's exit rule
        val feed = main.supportFragmentManager.fragments.first()
        // Puts an entry on the video page's child back stack, so the first back has something of
        // its own to pop.
        feed.childFragmentManager.beginTransaction().add(Fragment(), "detail").addToBackStack(null).commit(); idle()
        main.onBackPressed()
        assertEquals(0, feed.childFragmentManager.backStackEntryCount)
        // No toast yet, so the first back did not reach the exit rule.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        // The second back reaches it and shows the exit toast.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())

        // Drama tab "1" hides the video panel and shows the drama one, whose fragment text
        // includes the index 3.
        call { switchDjTab("1", 3) }
        assertEquals(View.GONE, b.rlKsVideo.visibility)
        assertEquals(View.VISIBLE, b.rlDrama.visibility)
        val drama = main.supportFragmentManager.fragments.first { it.javaClass.simpleName == "DramaFragment" }
        assertTrue((drama.view as TextView).text.contains("3"))
        // Each tab switch hides the other panel, and the "0" calls hide their own.
        call { switchHomeTab("1") }
        assertEquals(View.GONE, b.rlDrama.visibility)
        call { switchHomeTab("0") }
        assertEquals(View.GONE, b.rlKsVideo.visibility)
        call { switchDjTab("1", 3); switchDjTab("0", 3) }
        assertEquals(View.GONE, b.rlDrama.visibility)
    }

    @Test
    fun taskWallsOpenAndJhlGetsTheOaidKeycode() {
        // Stored first, since every wall dialog shows this id.
        SPUtils.putString("KEY_USER_ID", "u7")
        call { openDy(); openAdMrhb(); openAdMg(); openAdBbt(); openAdYy(2) }
        // Reads the text of each shown dialog's content view, in the order the dialogs were shown.
        val walls = ShadowDialog.getShownDialogs().map { (it.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString() }
        assertEquals(listOf("Dy", "Voice red packet", "Mg", "Bbt", "Yy 2").map { "$it tasks: u7" }, walls)

        val oaid = SPUtils.getString("KEY_OAID")
        // An OAID is already stored by the time the calls above have run, and the keycode below
        // depends on it.
        assertTrue(oaid.isNotEmpty())
        call { openJhl("a", "s", "g") }
        val started = shadowOf(main).nextStartedActivity
        assertEquals(JhlActivity::class.java.name, started.component!!.className)
        // The keycode is the MD5 of the first argument, the SDK level, "2", the third argument,
        // the OAID JSON and the second argument joined; with SDK 33 and OAID o that is
        // a332g{"oaid":"o"}s.
        val keycode = File10Utils.MD5("a${Build.VERSION.SDK_INT}2g{\"oaid\":\"$oaid\"}s")
        // Only the end of the url is checked.
        assertTrue(started.getStringExtra("url")!!.endsWith("&keycode=$keycode"))
    }

    @Test
    fun loginsAnswerRefusedAndMiniProgramIsReported() {
        // One-key login answers code 1022, and getAppOpenid answers -4 with an empty authCode.
        assertEquals("oneKeyLoginCallback(\"{\\\"code\\\":1022,\\\"data\\\":\\\"one-key login not available\\\"}\")", call { oneKeyLogin() })
        assertEquals("getAppOpenidCallback(\"{\\\"code\\\":-4,\\\"authCode\\\":\\\"\\\"}\")", call { getAppOpenid() })
        // The aliLogin answer is only checked to contain "refused".
        assertTrue(call { aliLogin("info") }.startsWith("aliLoginCallback(") && js().contains("refused"))
        logs()
        // A mini-program JSON answers -5 and is written to the log.
        assertEquals("wx_loginCallback(-5)", call { wx_login("{\"userName\":\"gh_1\",\"path\":\"p\"}") })
        assertTrue("wx_login" in logs())
    }

    @Test
    fun payAnswersUnpaidAndBadRequests() {
        val param = "\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"w\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\""
        // With these fields, a request with a sign answers -2, one without it answers -1, and a
        // non-JSON request answers -111.
        assertEquals("wx_pay_callback(-2)", call { wx_pay("{\"data\":{\"param\":{$param,\"sign\":\"s\"}}}") })
        assertEquals("wx_pay_callback(-1)", call { wx_pay("{\"data\":{\"param\":{$param}}}") })
        assertEquals("wx_pay_callback(-111)", call { wx_pay("not json") })
        // drawtx answers -5, and aliPay's answer contains "unpaid".
        assertEquals("drawtxCallback(-5)", call { drawtx("transfer", "q=1") })
        assertTrue(call { aliPay("order") }.startsWith("aliPayCallback(") && js().contains("unpaid"))
    }

    @Test
    fun shareLocationAndSzlm() {
        // shrePage answers -5; initGdMap's answer is not checked.
        assertEquals("shrePageCallback(-5)", call { shrePage("{\"title\":\"t\",\"url\":\"u\"}") })
        call { initGdMap("key") }

        val app = RuntimeEnvironment.getApplication() as Application
        // The location calls need both permissions granted and GPS enabled on the shadow
        // LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // no fix yet: the answer waits for the next one
        call { getDevicePos() }
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.5; longitude = 121.25; time = 1 }
        shadowOf(lm).simulateLocation(fix)
        // call { } only idles: after the simulated fix, the pending request is answered with its
        // latitude and longitude.
        assertEquals("getDevicePosCallback(\"{\\\"latitude\\\":31.5,\\\"longitude\\\":121.25}\")", call { })
        logs()
        call { getDevicePos() }
        // Checked through the log, because js() would still hold the earlier identical answer even
        // if this call sent nothing.
        assertTrue(logs().any { it!!.startsWith("callJs>>getDevicePosCallback") && it.contains("31.5") })

        // reportSzlm answers with the user id and a queryId whose value is not checked.
        assertTrue(call { reportSzlm("u9") }.startsWith("reportSzlmCallback(\"{\\\"userId\\\":\\\"u9\\\",\\\"queryId\\\":\\\""))
    }
}
