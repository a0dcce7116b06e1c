/*
 * Drives MainActivity's page interface under Robolectric and checks the dialogs it shows and the
 * scripts it sends back to the WebView. Each test calls an interface method, runs the main looper,
 * then reads the newest dialog and its views, the count of shown dialogs or the last evaluated
 * script. The ring tests move the looper clock forward to see whether progress advances. Calls
 * that should do nothing are checked by an unchanged shown-dialog count.
 */
package com.quabelio.qckj

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quabelio.qckj.bean.RedEnvelopeReceive
import com.quabelio.qckj.pop.RewardDialog
import com.yechaoa.materialdesign.widget.ProgressFloatView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * setup runs create, start and resume, so the WebView and binding exist before any call; JUnit
     * makes a new instance per test, so each test gets its own activity.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val page by lazy { activity.AndroidInterface() }

    /**
     * Runs the posted main-thread work; the tests idle after page calls before asserting, since
     * the assertions read what that work produces.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Only the newest script is kept, so each assertion checks the answer to the last action.
     */
    private fun js() = shadowOf(activity.binding.flContent.getChildAt(0) as android.webkit.WebView).lastEvaluatedJavascript
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun shown() = ShadowDialog.getShownDialogs().size

    @Test
    fun noticeShowsReplacesAndTellsThePage() {
        // Two notices in a row leave the latest dialog with the second title and content.
        page.showNotice("T1", "C1"); page.showNotice("T2", "C2"); idle()
        val d = dialog()
        assertTrue(d.isShowing)
        assertEquals("T2C2", d.text(R.id.tvTitle) + d.text(R.id.tvContent))
        d.click(R.id.tvContent)
        assertFalse(d.isShowing)
        assertEquals("onRedEnvelope(\"\")", js())
    }

    @Test
    fun redpopAnswersThePage() {
        page.redpop("R", "1", "0"); idle()
        var d = dialog()
        assertEquals("R", d.text(R.id.tvContent))
        // "1" as the second argument shows the OK button and "0" as the third hides close; the
        // next call flips both.
        assertTrue(d.shows(R.id.btnOk) && !d.shows(R.id.btnClose))
        d.click(R.id.btnOk)
        assertEquals("redpopBtncallback(\"\")", js())
        page.redpop("R", "0", "1"); idle()
        // d is the dialog from the first call, so a second redpop updates that same dialog instead
        // of opening another.
        assertTrue(!d.shows(R.id.btnOk) && d.shows(R.id.btnClose))
        d.click(R.id.btnClose)
        assertEquals("redpopcallback(\"\")", js())

        val before = shown()
        page.redpop("X"); idle() // no cold-coin dialog yet: nothing
        assertEquals(before, shown())
        // Once the cold-coin dialog has been shown, a one-argument redpop shows its text with the
        // open button hidden.
        page.showRewardRed2(); idle()
        page.redpop("X"); idle()
        d = dialog()
        assertTrue(d.isShowing && d.text(R.id.tvContent) == "X" && !d.shows(R.id.btnOpen))
        d.click(R.id.btnClose)
        assertEquals("redpopcallback(\"\")", js())
    }

    private var received = 0
    @Subscribe fun onReceive(e: RedEnvelopeReceive) { received++ }

    private fun ring(): ProgressFloatView {
        page.ballSwitch("1") // starts filling (Robolectric runs a running ring to the end at once)
        val top = activity.binding.layoutTop
        // single fails the test unless exactly one ProgressFloatView sits in layoutTop.
        return (0 until top.childCount).map { top.getChildAt(it) }.filterIsInstance<ProgressFloatView>().single()
    }

    /**
     * Moves the main looper's clock s seconds, running everything that falls due by then.
     */
    private fun later(s: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))
    private fun full(ring: ProgressFloatView): Boolean {
        // 31 s is enough for a running ring to fill, as the check after dismiss asserts, so a
        // false result means the ring is paused.
        later(31)
        return ring.isProgressComplete()
    }

    @Test
    fun rewardDialogsPauseAndCarryOn() {
        val ring = ring()
        page.showRewardRed("{\"content\":\"+100\"}"); idle()
        val reward = dialog()
        // The reward dialog shows its loading bar, and the ring holds still while the dialog is
        // open.
        assertTrue(reward is RewardDialog && reward.isShowing && reward.shows(R.id.pbLoading))
        assertEquals("+100", reward.text(R.id.tvContent))
        assertFalse(full(ring)) // paused
        reward.dismiss(); idle()
        assertTrue(full(ring)) // closed: fills on

        later(300); activity.callJs("mark", "") // the ring's own delayed dialog has come
        // The mark script sent just before makes the later onRedEnvelope check prove that a new
        // answer arrived after this dialog closed.
        page.showRewardNone(); idle()
        val none = dialog()
        assertTrue(none.text(R.id.tvContent).isNotEmpty() && !none.shows(R.id.btnOpen))
        none.click(R.id.btnClose)
        later(300)
        assertEquals("onRedEnvelope(\"\")", js()) // the delayed reward dialog, set again

        // While registered, every RedEnvelopeReceive posted is counted by onReceive.
        EventBus.getDefault().register(this)
        page.showRewardRed2(); idle()
        val cold = dialog()
        assertTrue(cold.shows(R.id.btnOpen) && !cold.shows(R.id.tvContent))
        // Clicked without idling, so the ring restart is checked before any posted work runs.
        cold.findViewById<View>(R.id.btnOpen).performClick()
        assertFalse(ring.isProgressComplete()) // restarted
        idle()
        EventBus.getDefault().unregister(this)
        // After idling, the cold dialog is gone and exactly one receive event was posted.
        assertTrue(!cold.isShowing && received == 1)
        assertTrue(reward.isShowing && reward.shows(R.id.pbLoading)) // the reward loading

        // openAd "0" turns the reward dialogs off, so none of the three calls adds a shown dialog.
        page.openAd("0")
        val before = shown()
        page.showRewardRed("{}"); page.showRewardRed2(); page.showRewardNone(); idle()
        assertEquals(before, shown())
    }

    @Test
    fun announcementAndShareShowTheirContent() {
        // The announcement JSON supplies the title and content.
        page.showAnnouncement("{\"title\":\"A\",\"content\":\"B\"}"); idle()
        assertEquals("AB", dialog().text(R.id.tvTitle) + dialog().text(R.id.tvContent))
        page.shareCommonPop("{\"title\":\"S\",\"content\":\"D\",\"url\":\"http://127.0.0.1/s\"}"); idle()
        val d = dialog()
        assertEquals("SD", d.text(R.id.tvTitle) + d.text(R.id.tvContent))
        // Share starts a chooser that wraps an ACTION_SEND whose text is the url.
        d.click(R.id.btnShare)
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND to "http://127.0.0.1/s", send.action to send.getStringExtra(Intent.EXTRA_TEXT))

        val before = shown()
        // Malformed JSON shows nothing for either call, and neither call throws.
        page.showAnnouncement("{bad"); page.shareCommonPop("{bad"); idle()
        assertEquals(before, shown())
    }

    @Test
    fun updateDialogOnlyForANewerVersion() {
        // None of these keys counts as newer than the app, the non-numeric one included, and
        // neither does malformed JSON, so no dialog is ever created.
        for (v in listOf("1.0.0", "0.9.9", "0.9.10", "x")) page.checkUpdateVersion("{\"andior\":{\"key\":\"$v\"}}")
        page.checkUpdateVersion("{bad"); idle()
        assertNull(ShadowDialog.getLatestDialog())
        // A "2.0" key with a url gives an AlertDialog whose positive button opens the url by
        // ACTION_VIEW.
        page.checkUpdateVersion("{\"andior\":{\"key\":\"2.0\",\"url\":\"http://127.0.0.1/a.apk\"}}"); idle()
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1/a.apk", view.action to view.dataString)
    }
}
