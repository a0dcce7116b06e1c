/*
 * Base activity for the web-shell screens: subclasses supply the binding, URL and data, and
 * onCreate runs them in a fixed order. Native features the page asks for (reward, native and
 * interstitial ads, WeChat, location, device info) end by calling back into JavaScript through
 * callJs with a named callback. The reward-progress hooks do nothing here beyond logging;
 * playRewardAd pauses and resumes them around an ad, and subclasses give them effect.
 */
package com.quabelio.qckj

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.common.ext.showLoading
import com.common.ext.tryCatch
import com.common.location.LocationUtils
import com.common.utils.LogUtil
import com.common.utils.SPUtils
import com.just.agentweb.AgentWeb
import com.quabelio.qckj.bean.ShareContentBean
import com.quabelio.qckj.bean.UpdateBean
import com.quabelio.qckj.pay.PayWXUtil
import com.quabelio.qckj.pop.NoticeDialog
import com.quabelio.qckj.pop.ReceiveColdCoinDialog
import com.quabelio.qckj.pop.RewardDialog
import com.quabelio.qckj.utils.AppUtil
import com.quabelio.qckj.utils.WxUtils
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener
import com.seldenix.ssp.ad.interstitial.InterstitialAdImpl
import com.seldenix.ssp.ad.server.AdServer
import org.json.JSONObject
import vendor.ads.BannerAdSdk
import vendor.ads.NativeAdSdk
import vendor.ads.RewardAdListener
import vendor.ads.RewardAdSdk
import vendor.map.MapSdk
import vendor.wechat.WeChat

/**
 * The web shell: inflates the binding, puts the H5 page ([getWebUrl]) into `flContent` and answers
 * the page through [callJs].
 */
abstract class BaseWebActivity<VB : ViewBinding> : FragmentActivity() {

    /**
     * Must be assigned by the subclass's initBinding; onCreate reads it right after that call.
     */
    lateinit var mBinding: VB
    abstract val binding: VB
    lateinit var mContext: FragmentActivity
    /**
     * Null until initViews runs; callJs before that does nothing.
     */
    var mAgentWeb: AgentWeb? = null
    var kcViewTopHeight: Int = 0
    /**
     * Read and written only through isNewRedEnvelopeReceive and setNewRedEnvelopeReceive.
     */
    private var newRedEnvelopeReceive = false

    abstract fun initBinding()
    abstract fun getLayoutID(): Int
    abstract fun getWebUrl(): String
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // the parameter another app hands over when it starts this one (see SysUtils.jumpApp)
        intent?.getStringExtra(KEY_OTHER_APP_PARAM)?.let { SPUtils.putString(KEY_OTHER_APP_PARAM, it) }
        // Order matters: initBinding sets mBinding before setContentView, and initViews needs
        // flContent in the shown layout before initData runs.
        initBinding()
        setContentView(mBinding.root)
        initViews(savedInstanceState)
        initData()
    }

    /**
     * Attaches AgentWeb filling flContent (-1 is MATCH_PARENT) and loads getWebUrl; an override
     * that skips super leaves mAgentWeb null, and callJs then does nothing.
     */
    open fun initViews(savedInstanceState: Bundle?) {
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.flContent), ViewGroup.LayoutParams(-1, -1))
            .createAgentWeb()
            .go(getWebUrl())
    }

    /**
     * JSONObject.quote makes the value a JS string literal with quotes and escapes; e.g. value a"b
     * runs method("a\"b").
     */
    fun callJs(method: String, value: String) = evaluate("$method(${JSONObject.quote(value)})")

    /**
     * Numbers and booleans go in unquoted; e.g. callJs("f", 3) runs f(3).
     */
    fun callJs(method: String, value: Int) = evaluate("$method($value)")

    fun callJs(method: String, value: Boolean) = evaluate("$method($value)")

    private fun evaluate(script: String) {
        LogUtil.d("callJs>>$script")
        // Every script is logged; with no web view yet the call is dropped silently.
        mAgentWeb?.jsAccessEntrace?.callJs(script)
    }

    fun isNewRedEnvelopeReceive(): Boolean = newRedEnvelopeReceive

    fun setNewRedEnvelopeReceive(receive: Boolean) {
        newRedEnvelopeReceive = receive
    }

    /**
     * The four reward hooks only log here; playRewardAd, the reward dialogs and the dialog
     * callbacks call them.
     */
    open fun pauseRewardProgress() = LogUtil.d("pauseRewardProgress")

    open fun resumeRewardProgress() = LogUtil.d("resumeRewardProgress")

    open fun restartRewardProgress() = LogUtil.d("restartRewardProgress")

    open fun resetDelayRewardDialog() = LogUtil.d("resetDelayRewardDialog")

    /**
     * Dialogs are cached in these fields, one reward dialog per package, created on first use by
     * showRewardLoading.
     */
    var noticeDialog: NoticeDialog? = null
    var mRewardDialogNew: ReceiveColdCoinDialog? = null
    var mRewardDialog: RewardDialog? = null
    var mRewardDialogZldd: RewardDialog? = null
    var mRewardDialogLxcb: RewardDialog? = null

    /** The reward dialog of showRewardRed: it pauses the reward progress, closing it lets it run on. */
    fun createRewardDialog() = RewardDialog(this).apply { setOnDismissListener { resumeRewardProgress() } }

    /**
     * Builds the same dialog as createRewardDialog; it is cached in its own field.
     */
    fun createRewardDialogZldd() = createRewardDialog()

    fun createRewardDialogLxcb() = createRewardDialog()

    /** The package's reward dialog in its loading state, while the reward's ad comes. */
    fun showRewardLoading() = when (packageName) {
        "com.zldd.rlqc" -> mRewardDialogZldd ?: createRewardDialogZldd().also { mRewardDialogZldd = it }
        "com.lxcb.leyousd" -> mRewardDialogLxcb ?: createRewardDialogLxcb().also { mRewardDialogLxcb = it }
        else -> mRewardDialog ?: createRewardDialog().also { mRewardDialog = it }
    }.showLoading(this)

    /** A newer version: its button opens the download in the browser. */
    fun showUpdateDialog(bean: UpdateBean) {
        // The title is the fixed text plus andior.key, and there is no negative button, so back or
        // an outside touch closes it.
        AlertDialog.Builder(this)
            .setTitle("发现新版本 ${bean.andior?.key}")
            .setPositiveButton("更新") { _, _ -> AppUtil.skipOut(this, bean.andior?.url) }
            .show()
    }

    /**
     * One SDK object each for the activity's lifetime; every reward call, including initOtherAd's
     * preload, goes through the same mRewardAdSdk.
     */
    val mRewardAdSdk = RewardAdSdk()
    val mBannerAdSdk = BannerAdSdk()
    val mNativeAdSdk = NativeAdSdk()
    /**
     * lazy: PayWXUtil is built on first use, when the activity already exists.
     */
    val payWXUtil by lazy { PayWXUtil(this) }

    /** `showad`: the reward ad `pre_showad` loaded (page: `showadCallback` / `showadCloseCallback`). */
    fun showRewardAd(userId: String?, options: String?) = playRewardAd("showad", userId, options)

    /**
     * Same flow as showRewardAd, answering showadRewardCallback and showadRewardCloseCallback.
     */
    fun showAdRewardDirect(userId: String?, options: String?) = playRewardAd("showadReward", userId, options)

    /**
     * Same flow, answering showRewardAdCommonCallback and showRewardAdCommonCloseCallback.
     */
    fun showRewardAdCommonPrivate(userId: String?, options: String?) = playRewardAd("showRewardAdCommon", userId, options)

    /** The reward and the close reach the page as `<call>Callback` / `<call>CloseCallback({userId, options})`;
     * the reward progress waits while the ad shows. */
    private fun playRewardAd(call: String, userId: String?, options: String?) {
        // Built once before showing, so both callbacks echo the same object; nulls become "", e.g.
        // {"userId":"","options":""}.
        val answer = JSONObject().put("userId", userId ?: "").put("options", options ?: "").toString()
        // Paused before the ad; only onAdClose resumes it.
        pauseRewardProgress()
        mRewardAdSdk.show(this, "YOUR_REWARD_AD_ID", userId, options, object : RewardAdListener {
            // The reward only tells the page; the progress stays paused until the close.
            override fun onReward() = callJs("${call}Callback", answer)

            override fun onAdClose() {
                callJs("${call}CloseCallback", answer)
                // After the close the progress runs on and the delayed reward dialog is set again,
                // as RewardNoneCloseCallback does.
                resumeRewardProgress()
                resetDelayRewardDialog()
            }
        })
    }

    /** The card ad under the short videos, in [container]. */
    fun showAdNativeCard(container: ViewGroup) = mNativeAdSdk.loadAd(
        this, "YOUR_NATIVE_CARD_AD_ID", container, height = ViewGroup.LayoutParams.WRAP_CONTENT,
        listener = AdContainerCallback(container)
    )

    /** After sign-in: the signed-in user's reward ad is loaded ahead. */
    fun initOtherAd() = mRewardAdSdk.preLoad(this, "YOUR_REWARD_AD_ID", SPUtils.getString("KEY_USER_ID"), "")

    /** `wx_login json`: opens the mini program `userName` (at `path`); the page gets `wx_loginCallback(code)`. */
    fun openWx(json: String?) = tryCatch {
        // A null json parses as "" and throws, which tryCatch logs; userName is required since
        // getString throws without it, while path reads "" when absent.
        val mini = JSONObject(json ?: "")
        WeChat.launchMiniProgram(this, WxUtils.APP_ID, mini.getString("userName"), mini.optString("path")) {
            // The mini program's answer goes to the page unchanged.
            callJs("wx_loginCallback", it)
        }
    }

    /** `shrePage json` ({title, content, url}) to WeChat; the page gets `shrePageCallback(code)`. */
    fun sharePage(json: String?) = tryCatch {
        // A null or malformed json makes parsing or bean access throw; tryCatch logs it and
        // nothing is shared.
        val bean = GsonUtils.fromJson(json, ShareContentBean::class.java)
        // The page has to listen under exactly the name shrePageCallback.
        WeChat.share(this, WxUtils.APP_ID, bean.title, bean.content, bean.url) { callJs("shrePageCallback", it) }
    }

    /** The page gets `getDevicePosCallback({latitude, longitude})`, or "" when the device gives none. */
    fun getLocationInfo() = LocationUtils.getLocation(this) {
        // Denied permission, no enabled provider and no fix all answer "", so the page cannot tell
        // them apart; a fix gives e.g. {"latitude":31.2,"longitude":121.5}.
        callJs("getDevicePosCallback", it?.let { l ->
            JSONObject().put("latitude", l.latitude).put("longitude", l.longitude).toString()
        } ?: "")
    }

    /**
     * Hands the key the page sends straight to the map SDK; this activity does not check it.
     */
    fun initGdMapSdk(mapKey: String?) = MapSdk.setApiKey(this, mapKey)

    /** The page gets `getDeviceInfoCallback({brand, model, osVersion, androidId, oaid, appVersion})`. */
    fun getDeviceInfos() = callJs(
        "getDeviceInfoCallback", JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
            .put("osVersion", Build.VERSION.RELEASE).put("androidId", DeviceUtils.getAndroidID())
            .put("oaid", SPUtils.getString("KEY_OAID")).put("appVersion", AppUtils.getAppVersionName()).toString()
    )

    /** Asks the ad server for an interstitial and shows it through the SDK (bridge call show_draw_Ad). */
    fun showInsertScreenAd() {
        // With no ad from the server it returns quietly and the page is not told.
        val adData = AdServer.requestInterstitial("YOUR_INTERSTITIAL_AD_ID") ?: return
        val ad = InterstitialAdImpl.show(this, adData)
        // Only onAdClose acts, destroying the ad; the other events are only logged.
        ad.setInterstitialAdInteractionListener(object : SAInterstitialAdInteractionListener {
            override fun onAdShow() = LogUtil.d("interstitial>>show")
            override fun onAdClick() = LogUtil.d("interstitial>>click")
            override fun onAdClose() = ad.destroy()
            override fun onAdError(msg: String?, code: Int) = LogUtil.e("interstitial>>$code $msg")
        })
    }

    companion object {
        /**
         * Used by SysUtils.jumpApp when sending and by onCreate when receiving.
         */
        const val KEY_OTHER_APP_PARAM = "KEY_OTHER_APP_PARAM"
    }
}
