/*
 * Hosts the app's main H5 page in a web view and lets that page drive native features through a
 * JavaScript bridge. Page calls land on AndroidInterface methods, which mostly move to the UI
 * thread. From there they toggle floating icons, switch between the short-video, drama and
 * red-envelope panels, start reward, banner and insert-screen ads, run payments and logins, or
 * read device facts and send them back through callJs with a named callback. Shared state is a set
 * of views, dialogs and fragments that are built on first use and then reused, plus a main-looper
 * handler that holds a delayed red-envelope prompt. A back press first goes to the video panel,
 * then to web history, and only then needs a second press within three seconds to quit.
 */
package com.quabelio.qckj

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.content.Intent
import android.view.View
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.common.BuildConfig
import com.common.ext.click
import com.common.ext.getDp
import com.common.ext.show
import com.common.ext.showLoading
import com.common.ext.showToast
import com.common.ext.tryCatch
import com.common.location.LocationUtils
import com.common.utils.File10Utils
import com.common.utils.HsUtils
import com.common.utils.ImageLoaderUtil
import com.common.utils.LogUtil
import com.common.utils.PermissionUtils
import com.common.utils.SPUtils
import com.common.utils.SysUtils
import com.quabelio.qckj.adapter.MyFragmentPageAdapter
import com.quabelio.qckj.ads.Task
import com.quabelio.qckj.ads.short_video.KsVideoContentSDK
import com.quabelio.qckj.bean.LoginSuccessBean
import com.quabelio.qckj.bean.RedEnvelopeReceive
import com.quabelio.qckj.bean.RewardDialogBean
import com.quabelio.qckj.bean.ShareContentBean
import com.quabelio.qckj.bean.UpdateBean
import com.quabelio.qckj.databinding.ActivityMainBinding
import com.quabelio.qckj.djx.DramaFragment
import com.quabelio.qckj.flysdk.OneKeyLoginUtils
import com.quabelio.qckj.gaobiao.user.UserControl
import com.quabelio.qckj.pay.model.PayInfoModel
import com.quabelio.qckj.pop.NoticeDialog
import com.quabelio.qckj.pop.PopAnnouncement
import com.quabelio.qckj.pop.PopCommonShareDialog
import com.quabelio.qckj.pop.ReceiveColdCoinDialog
import com.quabelio.qckj.pop.ReceiveRewardDialog
import com.quabelio.qckj.utils.AppUtil
import com.quabelio.qckj.utils.SoundPoolMgr
import com.quabelio.qckj.utils.SzlmUtil
import com.quabelio.qckj.utils.WxUtils
import com.quabelio.qckj.widget.BouncingUtil
import com.google.gson.Gson
import com.kwad.sdk.api.KsAdSDK
import com.yechaoa.materialdesign.widget.IconFloatView
import com.yechaoa.materialdesign.widget.ProgressFloatView
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus

/**
 * Relies on BaseWebActivity for mAgentWeb, callJs, the ad SDK fields and the reward-progress hooks
 * overridden below. Visibility flags from the page are strings, and only "1" shows. Any other
 * value hides, including a null argument, because isVisible.toString() turns it into the text
 * "null".
 */
class MainActivity : BaseWebActivity<ActivityMainBinding>() {

    /**
     * Only returns mBinding, so initBinding must have run before any view is touched.
     */
    override val binding: ActivityMainBinding get() = mBinding

    /**
     * These four floating views stay null until showCacheView, showFloatView, showKfView or
     * showKcView first needs one. Each is then added to layoutTop once, and later calls only
     * change its visibility.
     */
    private var mCacheFloatView: IconFloatView? = null
    private var mProgressFloatView: ProgressFloatView? = null
    private var mKfIconFloatView: IconFloatView? = null
    private var mKcIconFloatView: IconFloatView? = null

    /**
     * Appending the current milliseconds makes every call return a different URL.
     */
    override fun getWebUrl(): String = "https://h5.example?time=${System.currentTimeMillis()}"

    override fun getLayoutID(): Int = R.layout.activity_main

    override fun initBinding() {
        mBinding = ActivityMainBinding.inflate(layoutInflater)
    }

    /**
     * If mAgentWeb is still null after super.initViews, the safe calls skip registration and the
     * page gets no bridge at all.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        OneKeyLoginUtils.preVerify()
        SoundPoolMgr.getInstance(mContext)
        initFloatBtn()
        // Two separate AndroidInterface instances are registered under the names android and
        // withdraw, so the page can reach the same methods through either name.
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("android", AndroidInterface())
        mAgentWeb?.jsInterfaceHolder?.addJavaObject("withdraw", AndroidInterface())
    }

    /**
     * Six floating icons get their images and click handlers here. Every click except ivFdHb only
     * asks the page to open its red envelope, through showRedDialog.
     */
    private fun initFloatBtn() {
        ImageLoaderUtil.loadImage(R.drawable.icon_fd, mBinding.ivFdVideo)
        ImageLoaderUtil.loadImage(R.drawable.icon_pop_red_random, mBinding.ivTigerRandomVideo)
        ImageLoaderUtil.loadImage(R.drawable.icon_pop_red_random, mBinding.ivTigerVideo)
        // The package name chooses which fly icon drawable is loaded.
        ImageLoaderUtil.loadImage(
            if (packageName == "com.lxcb.leyousd") R.drawable.icon_hb_fly_lxcb else R.drawable.icon_hb_fly, mBinding.ivFly
        )
        ImageLoaderUtil.loadImage(R.drawable.icon_fd, mBinding.ivFdHb)
        ImageLoaderUtil.loadImage(R.drawable.icon_pop_red_random, mBinding.ivTigerHb)

        mBinding.ivFdVideo.click { showRedDialog() }
        mBinding.ivTigerRandomVideo.click { showRedDialog() }
        mBinding.ivTigerVideo.click { showRedDialog() }
        mBinding.ivFly.click { showRedDialog() }
        // For package com.lxcb.leyousd this click never reaches the page. It shows loading,
        // restarts the reward progress, broadcasts RedEnvelopeReceive and plays a reward ad
        // directly for the user id that updateUserInfo stored under KEY_USER_ID. An empty string
        // is passed for the options.
        mBinding.ivFdHb.click {
            if (packageName == "com.lxcb.leyousd") {
                showRewardLoading()
                restartRewardProgress()
                EventBus.getDefault().post(RedEnvelopeReceive())
                showAdRewardDirect(SPUtils.getString("KEY_USER_ID"), "")
            } else {
                showRedDialog()
            }
        }
        mBinding.ivTigerHb.click { showRedDialog() }
    }

    /**
     * Like the other show*View helpers, this takes the page's string flag, so "1" shows the icon
     * and anything else removes it with GONE.
     */
    fun showFdVideoView(isVisible: String?) {
        LogUtil.e("showFdVideoView>>${isVisible == "1"}")
        mBinding.ivFdVideo.visibility = if (isVisible == "1") View.VISIBLE else View.GONE
    }

    /**
     * Visibility is set every time, but the icon moves only when isRandom is "1". The move is
     * posted to the view so it runs after the visibility change has gone through layout.
     */
    fun showTigerVideoRandomView(isVisible: String?, isRandom: String?) {
        mBinding.ivTigerRandomVideo.visibility = if (isVisible == "1") View.VISIBLE else View.GONE
        if (isRandom == "1") {
            mBinding.ivTigerRandomVideo.post {
                val left = getDp(60)
                val right = ScreenUtils.getScreenWidth() - getDp(110)
                val top = getDp(140)
                val bottom = ScreenUtils.getScreenHeight() - getDp(140)
                // Example: on a screen 1080 wide where getDp(60) is 180 and getDp(110) is 330, x
                // is drawn from 180 up to but not including 750. Random.nextInt throws when the
                // upper bound is not above the lower, so the screen must be wider than getDp(60)
                // plus getDp(110) and taller than twice getDp(140).
                mBinding.ivTigerRandomVideo.x = Random.nextInt(left, right).toFloat()
                mBinding.ivTigerRandomVideo.y = Random.nextInt(top, bottom).toFloat()
            }
        }
    }

    /**
     * Created on the first visible show and then reused. Hiding stops the animation but keeps the
     * instance, so a later show restarts the same animator.
     */
    private var bouncingUtil: BouncingUtil? = null
    fun showFlyView(isVisible: String?) {
        LogUtil.d("showFlyView>>>>>>$isVisible")
        mBinding.ivFly.visibility = if (isVisible == "1") View.VISIBLE else View.GONE
        if (mBinding.ivFly.visibility == View.VISIBLE) {
            if (bouncingUtil == null) {
                bouncingUtil = BouncingUtil(mBinding.ivFly, mBinding.rlKsVideo)
            }
            bouncingUtil?.startAnim()
        } else {
            bouncingUtil?.stopAnim()
        }
    }

    fun showFdHbView(isVisible: String?) {
        LogUtil.d("showFdHbView>>>>>>$isVisible")
        mBinding.ivFdHb.visibility = if (isVisible == "1") View.VISIBLE else View.GONE
    }

    fun showTigerHbView(isVisible: String?) {
        LogUtil.d("showTigerHbView>>>>>>$isVisible")
        mBinding.ivTigerHb.visibility = if (isVisible == "1") View.VISIBLE else View.GONE
        // One flag drives both tiger icons together.
        mBinding.ivTigerVideo.visibility = if (isVisible == "1") View.VISIBLE else View.GONE
    }

    /**
     * The fragment, its list and its adapter are built together on the first show of the video
     * panel and are never rebuilt.
     */
    private var mKsVideoFragment: Fragment? = null
    private var mKsFragmentPageAdapter: MyFragmentPageAdapter? = null
    private var mKsVideoFragments: ArrayList<Fragment>? = null

    /**
     * Only one of the three full panels (rlKsVideo, rlDrama, rlRedEnvelope) is shown at a time,
     * because showing one hides the other two. The hide branches call nothing else, so these cross
     * calls cannot recurse. While the content SDK is not initialised, this returns before doing
     * anything, and that includes hide requests.
     */
    fun setShowVideo(isShow: Boolean?) {
        if (!KsVideoContentSDK.isInitSuccess()) return
        LogUtil.e("setShowVideo>>>>>>>>>>>>>>>>>${isShow == true}")
        if (isShow == true) {
            if (mBinding.rlDrama.visibility == View.VISIBLE) {
                setShowDj(false)
            }
            if (mBinding.rlRedEnvelope.visibility == View.VISIBLE) {
                setShowRedEnvelope("false", "", "")
            }
            if (mKsVideoFragment == null) {
                mKsVideoFragment = KsVideoContentSDK.createKSSceneFragment("YOUR_KS_CONTENT_POS_ID")
                // The card callback runs on each card state change. It always empties cardAdLayout
                // first, so repeated true values do not stack cards. It then fills the layout with
                // a new native card only when the value is true.
                KsVideoContentSDK.setCardAdCallback {
                    mBinding.cardAdLayout.visibility = if (it) View.VISIBLE else View.GONE
                    mBinding.cardAdLayout.removeAllViews()
                    if (it) {
                        showAdNativeCard(mBinding.cardAdLayout)
                    }
                }
                mKsVideoFragments = ArrayList<Fragment>().apply { add(mKsVideoFragment!!) }
                mKsFragmentPageAdapter = MyFragmentPageAdapter(supportFragmentManager, mKsVideoFragments!!)
                mBinding.ksVideoLayout.adapter = mKsFragmentPageAdapter
            }
            mBinding.rlKsVideo.visibility = View.VISIBLE
        } else {
            mBinding.rlKsVideo.visibility = View.GONE
        }
    }

    private var mDramaFragment: Fragment? = null
    private var mDramaFragmentPageAdapter: MyFragmentPageAdapter? = null
    private var mDramaFragments: ArrayList<Fragment>? = null

    /**
     * unlockCount is used only when the drama fragment is first created, so later calls ignore it.
     * An explicit null hits the !! and throws. The default is 0.
     */
    fun setShowDj(isShow: Boolean?, unlockCount: Int? = 0) {
        LogUtil.e("setShowDj>>>>>>>>>>>>>>>>>${isShow == true}")
        if (isShow == true) {
            if (mBinding.rlRedEnvelope.visibility == View.VISIBLE) {
                setShowRedEnvelope("false", "", "")
            }
            if (mBinding.rlKsVideo.visibility == View.VISIBLE) {
                setShowVideo(false)
            }
            if (mDramaFragment == null) {
                mDramaFragment = DramaFragment.newInstance(unlockCount!!)
                mDramaFragments = ArrayList<Fragment>().apply { add(mDramaFragment!!) }
                mDramaFragmentPageAdapter = MyFragmentPageAdapter(supportFragmentManager, mDramaFragments!!)
                mBinding.dramaLayout.adapter = mDramaFragmentPageAdapter
            }
            mBinding.rlDrama.visibility = View.VISIBLE
        } else {
            mBinding.rlDrama.visibility = View.GONE
        }
    }

    /**
     * isShow is compared with the string "true", unlike the "1" flags elsewhere. The nullable
     * extras default to empty text, 3000 and 3200, and they are asserted non-null, so passing null
     * for any of them throws before setData. A non-empty notice is also pushed through
     * updateNotice after setData. Hiding calls onHide, which is the same call that onPause makes.
     */
    fun setShowRedEnvelope(
        isShow: String,
        params: String,
        url: String,
        isRmb: String? = "",
        notice: String? = "",
        delay: Int? = 3000,
        refresh: Int? = 3200
    ) {
        mBinding.rlRedEnvelope.visibility = if (isShow == "true") View.VISIBLE else View.GONE
        LogUtil.e("setShowRedEnvelope>>>>>>>>>>${mBinding.rlRedEnvelope.visibility == View.VISIBLE},$url")
        if (isShow == "true") {
            if (mBinding.rlDrama.visibility == View.VISIBLE) {
                setShowDj(false)
            }
            if (mBinding.ksVideoLayout.visibility == View.VISIBLE) {
                setShowVideo(false)
            }
            mBinding.mRedEnvelopeFragmentView.setData(params, url, isRmb!!, notice!!, delay!!, refresh!!)
            if (notice.isNotEmpty()) {
                mBinding.mRedEnvelopeFragmentView.updateNotice(notice)
            }
        } else {
            mBinding.mRedEnvelopeFragmentView.onHide()
        }
    }

    inner class AndroidInterface {

        @JavascriptInterface
        fun oneKeyLogin() {
            runOnUiThread {
                OneKeyLoginUtils.login(mContext)
            }
        }

        @JavascriptInterface
        fun openDy() {
            runOnUiThread {
                Task.getInstance().startDy(mContext)
            }
        }

        /**
         * Each openAd* method forwards to a different Task routine on the UI thread. Only openAdYy
         * passes an extra type value from the page.
         */
        @JavascriptInterface
        fun openAdMrhb() {
            runOnUiThread {
                Task.getInstance().loadVoiceAd(mContext)
            }
        }

        @JavascriptInterface
        fun openAdMg() {
            runOnUiThread {
                Task.getInstance().startMg(mContext)
            }
        }

        @JavascriptInterface
        fun openAdBbt() {
            runOnUiThread {
                Task.getInstance().startBbt()
            }
        }

        @JavascriptInterface
        fun openAdYy(type: Int) {
            runOnUiThread {
                Task.getInstance().startYy(mContext, type)
            }
        }

        /**
         * Unlike most bridge methods, payTrans is called directly on the bridge thread, without
         * runOnUiThread.
         */
        @JavascriptInterface
        fun drawtx(businessType: String, query: String) {
            LogUtil.e("drawtx>>${businessType},${query}")
            payWXUtil.payTrans(businessType, query)
        }

        /**
         * One NoticeDialog is created and reused. Its click handler is attached only at creation,
         * and an existing dialog is dismissed before it gets new data and is shown again. A null
         * title or content appears as the text "null" because of toString().
         */
        @JavascriptInterface
        fun showNotice(title: String?, content: String?) {
            runOnUiThread {
                LogUtil.e("showNotice>>${title},${content}")
                if (noticeDialog == null) {
                    noticeDialog = NoticeDialog(mContext)
                    noticeDialog!!.setOnClickItem(NoticeItemClick(this@MainActivity))
                } else {
                    noticeDialog!!.dismiss()
                }
                noticeDialog!!.initData(title.toString(), content.toString())
                noticeDialog!!.show()
            }
        }

        /**
         * Stores the flag as text, so a null argument is saved as "null".
         */
        @JavascriptInterface
        fun openAd(isOpen: String?) {
            LogUtil.e("openAd>>${isOpen}")
            SPUtils.putString("KEY_IS_OPEN_AD", isOpen.toString())
        }

        /**
         * Preloads through mRewardAdSdk for the given user and options. The show calls below play
         * through the base class routines.
         */
        @JavascriptInterface
        fun pre_showad(userId: String?, options: String?) {
            LogUtil.e("pre_showad>> ${userId}  ${options}")
            runOnUiThread {
                mRewardAdSdk.preLoad(mContext, "YOUR_REWARD_AD_ID", userId, options)
            }
        }

        /**
         * Of the three reward-ad entry points, only this one broadcasts RedEnvelopeReceive before
         * showing. showadReward and showRewardAdCommon go straight to their own base class
         * routines.
         */
        @JavascriptInterface
        fun showad(userId: String?, options: String?) {
            LogUtil.e("showad>> ${userId}  ${options}")
            runOnUiThread {
                EventBus.getDefault().post(RedEnvelopeReceive())
                showRewardAd(userId, options)
            }
        }

        @JavascriptInterface
        fun showadReward(userId: String?, options: String?) {
            LogUtil.e("showRewardAd>> ${userId}  ${options} ")
            runOnUiThread {
                showAdRewardDirect(userId, options)
            }
        }

        @JavascriptInterface
        fun showRewardAdCommon(userId: String?, options: String?) {
            LogUtil.e("showRewardAdCommon>> ${userId}  ${options} ")
            runOnUiThread {
                showRewardAdCommonPrivate(userId, options)
            }
        }

        /**
         * The hideAd preference ends the call before anything is reported or loaded. Otherwise a
         * true isNativeBanner uses the native SDK, and false or null uses the banner SDK. Both
         * load into flAd at a height of getDp(80), with callbacks bound to this activity.
         */
        @JavascriptInterface
        fun show_banner_Ad() {
            LogUtil.e("show_banner_Ad>>")
            runOnUiThread {
                KsAdSDK.haseInit()
                if (SPUtils.hideAd()) return@runOnUiThread
                HsUtils.reportShowBannerAd()
                if (BuildConfig.isNativeBanner != null && BuildConfig.isNativeBanner!!) {
                    mNativeAdSdk.loadAd(
                        mContext, "YOUR_BANNER_AD_ID", binding.flAd,
                        height = getDp(80), listener = NativeAdCallback(this@MainActivity)
                    )
                } else {
                    mBannerAdSdk.loadAd(
                        mContext, "YOUR_BANNER_AD_ID", binding.flAd,
                        height = getDp(80), listener = BannerAdCallback(this@MainActivity)
                    )
                }
            }
        }

        /**
         * The page's tab bar height, converted by SysUtils.dp2Px, becomes the bottom padding of
         * flContent, so native content ends above a bar of that height.
         */
        @JavascriptInterface
        fun setTabBarHeight(height: Int) {
            LogUtil.d("setTabBarHeight>>>>>> $height")
            runOnUiThread {
                binding.flContent.setPadding(0, 0, 0, SysUtils.dp2Px(mContext, height))
            }
        }

        /**
         * The click-title callback is attached again on every call, along with the new title.
         */
        @JavascriptInterface
        fun setRedEnvelopeTitle(title: String) {
            LogUtil.d("setRedEnvelopeTitle>>>>>> $title")
            runOnUiThread {
                binding.mRedEnvelopeFragmentView.setTitle(title)
                binding.mRedEnvelopeFragmentView.setClickTitleCallback(RedEnvelopeTitleCallback(this@MainActivity))
            }
        }

        /**
         * The shorter switchRedEnvelope forms pass empty url and extras, so setShowRedEnvelope
         * falls back to its defaults: delay 3000 and refresh 3200.
         */
        @JavascriptInterface
        fun switchRedEnvelope(isShow: String?, params: String) {
            LogUtil.d("switchRedEnvelope>>>>>> $isShow $params")
            runOnUiThread {
                setShowRedEnvelope(isShow.toString(), params, "")
            }
        }

        @JavascriptInterface
        fun switchRedEnvelope(isShow: String?, params: String, url: String) {
            LogUtil.d("switchRedEnvelope>>>>>> $isShow $params $url")
            runOnUiThread {
                setShowRedEnvelope(isShow.toString(), params, url)
            }
        }

        /**
         * setNewRedEnvelopeReceive runs right away on the bridge thread, before the UI work. It
         * records whether isRmb is "1", and later showRedDialog uses that to choose between the
         * clickOpen and onRedEnvelope callbacks.
         */
        @JavascriptInterface
        fun switchRedEnvelope(isShow: String?, params: String, url: String, isRmb: String?, notice: String?, delay: String?, refresh: String?) {
            LogUtil.d("switchRedEnvelope>>>>>> $isShow $params $url $isRmb $notice $delay $refresh")
            setNewRedEnvelopeReceive(isRmb == "1")
            runOnUiThread {
                tryCatch(RedEnvelopeSwitchTask(delay, refresh, this@MainActivity, isShow, params, url, isRmb, notice))
            }
        }

        @JavascriptInterface
        fun show_draw_Ad() {
            LogUtil.e("show_draw_Ad>>")
            runOnUiThread {
                showInsertScreenAd()
            }
        }

        /**
         * This and getDeveloper answer the page with a value read from SysUtils, passed through
         * callJs under a fixed callback name.
         */
        @JavascriptInterface
        fun getBarrierfree() {
            runOnUiThread {
                callJs("getBarrierfreecallback", SysUtils.isAccessibilityEnabled(mContext))
            }
        }

        @JavascriptInterface
        fun getDeveloper() {
            runOnUiThread {
                callJs("getDevelopercallback", SysUtils.isUSBDebugSetting(mContext))
            }
        }

        @JavascriptInterface
        fun getDeviceInfo() {
            runOnUiThread {
                getDeviceInfos()
            }
        }

        /**
         * getAppOpenid and wx_login go to separate helpers. Only wx_login reports through HsUtils
         * first.
         */
        @JavascriptInterface
        fun getAppOpenid() {
            LogUtil.d("wx_login>>>>>>")
            runOnUiThread {
                WxUtils().login(mContext)
            }
        }

        @JavascriptInterface
        fun wx_login(json: String?) {
            LogUtil.e("wx_open_mini>> $json")
            runOnUiThread {
                HsUtils.reportWxLogin()
                openWx(json)
            }
        }

        /**
         * Any failure while parsing PayInfoModel, reading data.param or calling pay sends -111 to
         * wx_pay_callback, so the page always learns about an error it caused.
         */
        @JavascriptInterface
        fun wx_pay(payInfo: String) {
            LogUtil.e("wx_pay>>${payInfo}")
            runOnUiThread {
                try {
                    val payInfoModel = Gson().fromJson(payInfo, PayInfoModel::class.java)
                    LogUtil.e("wx_pay>>${Gson().toJson(payInfoModel.data.param)}")
                    payWXUtil.pay(payInfoModel.data.param)
                } catch (e: Exception) {
                    LogUtil.e("wx_pay error>>${e.message}")
                    callJs("wx_pay_callback", -111)
                }
            }
        }

        @JavascriptInterface
        fun getDevicePos() {
            runOnUiThread {
                getLocationInfo()
            }
        }

        /**
         * PermissionUtils.requestExternal takes a granted branch and a denied branch. In the
         * granted branch, an exception from hasAllMedia is logged and treated as false, which
         * leads to the no-permission toast. A null album list is reported to the page as 0.
         */
        @JavascriptInterface
        fun getGalleryCount() {
            runOnUiThread {
                PermissionUtils.requestExternal(
                    mContext,
                    {
                        var hasAllMedia = false
                        try {
                            hasAllMedia = File10Utils.hasAllMedia()
                        } catch (throwable: Throwable) {
                            LogUtil.e(throwable.message)
                        }
                        if (hasAllMedia) {
                            val list = File10Utils.getAllAlbumItem()
                            callJs("getGalleryCountCallback", list?.size ?: 0)
                        } else {
                            "没有权限,无法获取相册信息".showToast()
                        }
                    },
                    {
                        "请允许访问内部存储权限,否则无法后续功能".showToast()
                    }
                )
            }
        }

        /**
         * If reading the params throws, the error is only logged and the page gets no
         * setHsDeviceParams call.
         */
        @JavascriptInterface
        fun getHsParams() {
            runOnUiThread {
                try {
                    val params = HsUtils.getHsParams()
                    LogUtil.d("getDeviceHsToken>> $params")
                    callJs("setHsDeviceParams", params)
                } catch (throwable: Throwable) {
                    LogUtil.e("getDeviceHsToken>>${throwable.message}")
                }
            }
        }

        /**
         * An empty clipboard is sent as an empty string. An exception is swallowed, so the page
         * gets no callback.
         */
        @JavascriptInterface
        fun getClipboardData() {
            runOnUiThread {
                try {
                    val content = ClipboardUtils.getText()
                    val data = content?.toString() ?: ""
                    callJs("ClipboardDatacallback", data)
                } catch (throwable: Throwable) {
                }
            }
        }

        @JavascriptInterface
        fun getTextLabel() {
            runOnUiThread {
                callJs("getTextLabelCallback", "316e67e4dfec3034be235bcba0366f8b")
            }
        }

        @JavascriptInterface
        fun getIsOpenPos() {
            runOnUiThread {
                callJs("getIsposcallback", PermissionUtils.getGpsStatus())
            }
        }

        @JavascriptInterface
        fun openUrl(url: String?) {
            runOnUiThread {
                AppUtil.skipOut(mContext, url)
            }
        }

        @JavascriptInterface
        fun reportSzlm(userId: String?) {
            LogUtil.e("reportSzlm>>  $userId")
            runOnUiThread {
                SzlmUtil.getQueryID(userId)
            }
        }

        /**
         * Only "1" shows the video panel. Anything else hides it, as long as the content SDK has
         * initialised.
         */
        @JavascriptInterface
        fun switchHomeTab(isVideo: String?) {
            LogUtil.e("switchHomeTab>>${isVideo}")
            runOnUiThread {
                setShowVideo(isVideo == "1")
            }
        }

        @JavascriptInterface
        fun switchDjTab(isShow: String?, unlockCount: Int) {
            LogUtil.e("switchDjTab>>${isShow},${unlockCount}")
            runOnUiThread {
                setShowDj(isShow == "1", unlockCount)
            }
        }

        /**
         * INVISIBLE, not GONE, so the layout keeps the space of rlVideoUser when it is hidden.
         */
        @JavascriptInterface
        fun showVideoUser(isVisible: String?) {
            LogUtil.d("showVideoUser>>>>>>$isVisible")
            runOnUiThread {
                mBinding.rlVideoUser.visibility = if (isVisible == "1") View.VISIBLE else View.INVISIBLE
            }
        }

        /**
         * The installed-app list and the single installed check are both sent as Gson JSON text.
         */
        @JavascriptInterface
        fun getAllInstallApp() {
            LogUtil.e("getAllInstallApp>>")
            runOnUiThread {
                callJs("getAllInstallAppCallback", Gson().toJson(AppUtil.allInstallApp))
            }
        }

        @JavascriptInterface
        fun getIsInstallApp(pkg: String?) {
            LogUtil.e("getIsInstallApp--->$pkg")
            runOnUiThread {
                callJs("getIsInstallAppCallback", Gson().toJson(AppUtil.isAppInstalled(pkg)))
            }
        }

        /**
         * Tasks like ClearCacheTask run through tryCatch.
         */
        @JavascriptInterface
        fun clearCache() {
            runOnUiThread {
                tryCatch(ClearCacheTask)
            }
        }

        @JavascriptInterface
        fun skipOtherApp(pkg: String?) {
            LogUtil.e("skipOtherApp--->$pkg")
            runOnUiThread {
                AppUtil.skipPkg(mContext, pkg)
            }
        }

        @JavascriptInterface
        fun setUseInfo(json: String?) {
            LogUtil.e("setUseInfo--->$json")
            runOnUiThread {
                UserControl.getInstance().setUser(json)
            }
        }

        @JavascriptInterface
        fun userInfo(json: String?) {
            LogUtil.e("userInfo--->$json")
            runOnUiThread {
                updateUserInfo(json)
            }
        }

        /**
         * hideAd is checked on the bridge thread, before anything is posted. The package name
         * picks one of three reward dialog variants, and each is created once and then reused.
         * showAd gets the parsed bean and whether that dialog is already showing. The reward
         * progress is paused after the dialog is shown.
         */
        @JavascriptInterface
        fun showRewardRed(json: String?) {
            LogUtil.e("showRewardRed--->$json")
            if (SPUtils.hideAd()) return
            runOnUiThread {
                val bean = GsonUtils.fromJson(json, RewardDialogBean::class.java)
                if (packageName == "com.zldd.rlqc") {
                    if (mRewardDialogZldd == null) mRewardDialogZldd = createRewardDialogZldd()
                    mRewardDialogZldd!!.showAd(bean!!, mRewardDialogZldd!!.isShow())
                    mRewardDialogZldd!!.showLoading(mContext)
                } else if (packageName == "com.lxcb.leyousd") {
                    if (mRewardDialogLxcb == null) mRewardDialogLxcb = createRewardDialogLxcb()
                    mRewardDialogLxcb!!.showAd(bean!!, mRewardDialogLxcb!!.isShow())
                    mRewardDialogLxcb!!.showLoading(mContext)
                } else {
                    if (mRewardDialog == null) mRewardDialog = createRewardDialog()
                    mRewardDialog!!.showAd(bean!!, mRewardDialog!!.isShow())
                    mRewardDialog!!.showLoading(mContext)
                }
                pauseRewardProgress()
            }
        }

        /**
         * The shared ReceiveColdCoinDialog is created once. Progress is paused before it opens,
         * and the open-click callback is set again on each call.
         */
        @JavascriptInterface
        fun showRewardRed2() {
            LogUtil.e("showRewardRed2--->")
            if (SPUtils.hideAd()) return
            runOnUiThread {
                if (mRewardDialogNew == null) {
                    mRewardDialogNew = ReceiveColdCoinDialog(mContext)
                }
                pauseRewardProgress()
                mRewardDialogNew!!.showOpen()
                mRewardDialogNew!!.setOnClickOpen(ColdCoinOpenCallback(this@MainActivity))
            }
        }

        /**
         * This builds a new ReceiveColdCoinDialog on every call, separate from the shared
         * mRewardDialogNew.
         */
        @JavascriptInterface
        fun showRewardNone() {
            LogUtil.e("showRewardNone--->")
            if (SPUtils.hideAd()) return
            runOnUiThread {
                val dialog = ReceiveColdCoinDialog(mContext)
                dialog.setCloseCallback(RewardNoneCloseCallback(this@MainActivity))
                dialog.showOver()
            }
        }

        /**
         * The flags from here to showRedEnvelopeTiger are turned into text and handed to the
         * matching view helper on the UI thread.
         */
        @JavascriptInterface
        fun ballSwitch(isVisible: String?) {
            runOnUiThread {
                showFloatView(isVisible.toString())
            }
        }

        @JavascriptInterface
        fun showKc(isVisible: String?) {
            runOnUiThread {
                showKcView(isVisible.toString())
            }
        }

        @JavascriptInterface
        fun showKf(isVisible: String?) {
            runOnUiThread {
                showKfView(isVisible.toString())
            }
        }

        @JavascriptInterface
        fun showRewardRedFix(isVisible: String?) {
            runOnUiThread {
                showFdVideoView(isVisible.toString())
            }
        }

        @JavascriptInterface
        fun showRewardRedRandom(isVisible: String?, isRandom: String?) {
            runOnUiThread {
                showTigerVideoRandomView(isVisible.toString(), isRandom.toString())
            }
        }

        @JavascriptInterface
        fun showRewardRedAnimate(isVisible: String?) {
            runOnUiThread {
                showFlyView(isVisible.toString())
            }
        }

        @JavascriptInterface
        fun showRedEnvelopeFd(isVisible: String?) {
            runOnUiThread {
                showFdHbView(isVisible.toString())
            }
        }

        @JavascriptInterface
        fun showRedEnvelopeTiger(isVisible: String?) {
            runOnUiThread {
                showTigerHbView(isVisible.toString())
            }
        }

        /**
         * Both targets, switchDbBall and switchMoreGame, have empty bodies, so these calls only
         * log.
         */
        @JavascriptInterface
        fun minimum(isVisible: String?, duration: Int) {
            LogUtil.d("minimum>>>>>>$isVisible $duration")
            runOnUiThread {
                switchDbBall(isVisible.toString(), duration)
            }
        }

        @JavascriptInterface
        fun openMoreGame(isVisible: String?) {
            LogUtil.d("openMoreGame>>>>>>$isVisible")
            runOnUiThread {
                switchMoreGame(isVisible.toString())
            }
        }

        /**
         * The three-argument redpop is a separate method from the one-argument form below. It goes
         * through showReceiveRewardDialog, not through mRewardDialogNew.
         */
        @JavascriptInterface
        fun redpop(content: String, isVisible: String?, isCloseBtnVisible: String?) {
            LogUtil.d("显示领取奖励弹窗>>>>>>$content $isVisible $isCloseBtnVisible")
            runOnUiThread {
                showReceiveRewardDialog(content, isVisible.toString(), isCloseBtnVisible.toString())
            }
        }

        /**
         * This form only has an effect after showRewardRed2 has created mRewardDialogNew. Before
         * that, the safe calls do nothing.
         */
        @JavascriptInterface
        fun redpop(content: String) {
            LogUtil.d("显示领取奖励弹窗 new>>>>>>$content")
            runOnUiThread {
                mRewardDialogNew?.showReward(content)
                mRewardDialogNew?.setCloseCallback(RedpopCloseCallback(this@MainActivity))
            }
        }

        @JavascriptInterface
        fun shrePage(json: String?) {
            LogUtil.d("shrePage>>>>>>$json")
            runOnUiThread {
                sharePage(json)
            }
        }

        @JavascriptInterface
        fun checkUpdateVersion(json: String?) {
            LogUtil.d("checkUpdateVersion>>>>>>$json")
            runOnUiThread {
                updateNewVersion(json)
            }
        }

        @JavascriptInterface
        fun initGdMap(mapKey: String?) {
            LogUtil.d("initGdMap>>>>>>$mapKey")
            runOnUiThread {
                initGdMapSdk(mapKey)
            }
        }

        @JavascriptInterface
        fun showToast(msg: String?) {
            LogUtil.d("showToast>>>>>>$msg")
            runOnUiThread {
                msg.showToast()
            }
        }

        @JavascriptInterface
        fun skipWebPage(url: String?) {
            LogUtil.d("skipWebPage>>>>>>$url")
            runOnUiThread {
                AppUtil.skipWeb(mContext, url)
            }
        }

        @JavascriptInterface
        fun onBackPressedWeb() {
            LogUtil.d("onBackPressedWeb>>>>>>")
            runOnUiThread {
                onBackPressed()
            }
        }

        @JavascriptInterface
        fun finishPage() {
            LogUtil.d("finishPage>>>>>>")
            runOnUiThread {
                finish()
            }
        }

        @JavascriptInterface
        fun showAnnouncement(json: String) {
            LogUtil.d("showAnnouncement>>>>>>$json")
            runOnUiThread {
                showAnnouncementDialog(json)
            }
        }

        @JavascriptInterface
        fun shareCommonPop(json: String?) {
            LogUtil.d("shareCommonPop>>>>>>$json")
            runOnUiThread {
                try {
                    val bean: ShareContentBean =
                        GsonUtils.fromJson(json, ShareContentBean::class.java)
                    PopCommonShareDialog(mContext, bean).show(mContext)
                } catch (throwable: Throwable) {
                }
            }
        }

        /**
         * keycode is the MD5 of appid, the SDK level, xwversion 2, appsign, a JSON object holding
         * the stored KEY_OAID value, and appsecret, joined in that order. Changing the order or
         * any part changes the digest. The same values go into the query string given to
         * JhlActivity. The string work runs on the bridge thread, and only the activity start is
         * posted.
         */
        @JavascriptInterface
        fun openJhl(appid: String, appsecret: String, appsign: String) {
            LogUtil.e("openJhl>>${appid},${appsign}")
            val androidosv = Build.VERSION.SDK_INT
            val xwversion = 2
            val key = SPUtils.getString("KEY_OAID")
            val keycode: String =
                File10Utils.MD5("$appid$androidosv$xwversion$appsign{\"oaid\":\"$key\"}$appsecret")
            val param =
                "ptype=2&androidosv=$androidosv&alldevices={\"oaid\":\"$key\"}&appid=$appid&appsecret=$appsecret&appsign=$appsign&xwversion=$xwversion&keycode=$keycode"
            val url = "http://h5.juhaoliang.com/newlist/gamecenter?$param"
            runOnUiThread {
                val intent = Intent(mContext, JhlActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }

        /**
         * Any failure from SysUtils.jumpApp is swallowed, and the page gets no callback.
         */
        @JavascriptInterface
        fun jumpApp(packageName: String, param: String) {
            LogUtil.d("jumpApp>>>>>>${packageName},${param}")
            runOnUiThread {
                try {
                    SysUtils.jumpApp(mContext, packageName, param)
                } catch (throwable: Throwable) {
                }
            }
        }

        /**
         * The logged value and the value sent back are both read from KEY_OAID.
         */
        @JavascriptInterface
        fun getOaid() {
            LogUtil.d("getOaid>>>>>>${SPUtils.getString("KEY_OAID")}")
            runOnUiThread {
                val oaid = SPUtils.getString("KEY_OAID")
                callJs("getOaidCallback ", oaid)
            }
        }

        /**
         * The Android id, alipay and alilogin work each runs as a task through tryCatch, bound to
         * this activity.
         */
        @JavascriptInterface
        fun getAndroidId() {
            runOnUiThread {
                tryCatch(AndroidIdTask(this@MainActivity))
            }
        }

        @JavascriptInterface
        fun aliPay(info: String) {
            LogUtil.d("aliPay>>>>>>>>>${info}")
            runOnUiThread {
                tryCatch(AliPayTask(this@MainActivity, info))
            }
        }

        @JavascriptInterface
        fun aliLogin(info: String) {
            LogUtil.d("aliLogin>>>>>>>>>${info}")
            runOnUiThread {
                tryCatch(AliLoginTask(this@MainActivity, info))
            }
        }

    }

    /**
     * Only the andior.key version field is read, and an empty one ends the check. A segment that
     * is not a number, such as one ending in a suffix, throws NumberFormatException in toInt. The
     * catch below swallows it, so no dialog appears.
     */
    fun updateNewVersion(json: String?) {
        LogUtil.d("updateVersion------>>$json")
        try {
            val updateBean: UpdateBean? = GsonUtils.fromJson(json, UpdateBean::class.java)
            val version = updateBean?.andior?.key
            if (TextUtils.isEmpty(version)) {
                return
            }
            val nowVersion = AppUtils.getAppVersionName().split(".").map { it.toInt() }
            val updateVersion = version!!.split(".").map { it.toInt() }
            LogUtil.d("nowVersion  $nowVersion   updateVersion:$updateVersion ")
            // Segment by segment, a missing segment counts as 0: 2.0 is newer than 1.0.0, 0.9.10 is not.
            val newer = (0 until maxOf(nowVersion.size, updateVersion.size))
                .map { updateVersion.getOrElse(it) { 0 }.compareTo(nowVersion.getOrElse(it) { 0 }) }.firstOrNull { it != 0 }
            // newer is null when every segment is equal, and -1 when the offered version is older.
            // Example: current 1.2.3 against offered 1.10 compares 10 with 2 at index 1, gives 1,
            // and shows the update dialog.
            if (newer == 1) {
                showUpdateDialog(updateBean!!)
            }
        } catch (ignored: Throwable) {
        }
    }

    /**
     * layoutUser is shown before parsing and hidden again on any failure. A success stores the raw
     * JSON under KEY_USER and the id under KEY_USER_ID, which the ivFdHb click reads. It then
     * fills the header and posts the bean on EventBus before initOtherAd.
     */
    fun updateUserInfo(json: String?) {
        LogUtil.e("updateUserInfo>>${json}")
        try {
            mBinding.layoutUser.visibility = View.VISIBLE
            val loginBean: LoginSuccessBean = GsonUtils.fromJson(json, LoginSuccessBean::class.java)
            SPUtils.putString("KEY_USER", json)
            SPUtils.putString("KEY_USER_ID", loginBean.id)
            ImageLoaderUtil.loadAvatar(mBinding.imgAvatar, loginBean.headimg)
            mBinding.tvName.text = loginBean.nickname
            // An empty customIdText falls back to the invite-code label built from the id. An
            // empty customCoinsText shows the coins number with ivGoldNum instead of ivGoldNum2.
            mBinding.tvCode.text = if (TextUtils.isEmpty(loginBean.customIdText)) {
                "我的邀请码:${loginBean.id}"
            } else {
                loginBean.customIdText
            }
            if (TextUtils.isEmpty(loginBean.customCoinsText)) {
                mBinding.tvGoldNum.text = loginBean.coins.toString()
                mBinding.ivGoldNum.visibility = View.VISIBLE
                mBinding.ivGoldNum2.visibility = View.GONE
            } else {
                mBinding.tvGoldNum.text = loginBean.customCoinsText.toString()
                mBinding.ivGoldNum.visibility = View.GONE
                mBinding.ivGoldNum2.visibility = View.VISIBLE
            }
            EventBus.getDefault().post(loginBean)
            initOtherAd()
        } catch (throwable: Throwable) {
            LogUtil.e("updateUserInfo>>${throwable.message}")
            mBinding.layoutUser.visibility = View.GONE
        }
    }

    /**
     * The stored other-app parameter is delivered to the page once and then overwritten with empty
     * text, so it is not sent again on a later call.
     */
    override fun initData() {
        val sParams: String? = SPUtils.getString("KEY_OTHER_APP_PARAM")
        if (!TextUtils.isEmpty(sParams)) {
            callJs("getOtherAppParamCallback", sParams!!)
            SPUtils.putString("KEY_OTHER_APP_PARAM", "")
        }
    }

    fun showAnnouncementDialog(json: String) {
        PopAnnouncement(json, mContext).show(mContext)
    }

    fun switchDbBall(visible: String, duration: Int) {
        // Intentionally empty
    }

    fun switchMoreGame(visible: String) {
        // Intentionally empty
    }

    /**
     * The handler is created lazily on the main looper, so its callbacks run on the UI thread. The
     * delayed-prompt methods and onDestroy all clear it.
     */
    private val mRewardTimeHandle by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 300 * 1000L is 300000 ms, which is five minutes. Clearing pending callbacks first keeps at
     * most one delayed prompt queued, so each call restarts the countdown.
     */
    fun runDelayedShowRewardDialog() {
        mRewardTimeHandle.removeCallbacksAndMessages(null)
        mRewardTimeHandle.postDelayed({
            showRedDialog()
        }, 300 * 1000L)
    }

    private var receiveRewardDialog: ReceiveRewardDialog? = null

    /**
     * The dialog and its click handler are created once. A click value of 1 calls
     * redpopBtncallback, and any other value calls redpopcallback, both with empty data. Each call
     * refreshes the content and the visibility flags before showing.
     */
    fun showReceiveRewardDialog(content: String, isVisible: String, isCloseBtnVisible: String) {
        if (receiveRewardDialog == null) {
            receiveRewardDialog = ReceiveRewardDialog(mContext)
            receiveRewardDialog!!.setOnClickItem {
                if (it == 1) {
                    callJs("redpopBtncallback", "")
                } else {
                    callJs("redpopcallback", "")
                }
            }
        }

        receiveRewardDialog!!.initData(content, isVisible, isCloseBtnVisible)
        receiveRewardDialog!!.show()
    }

    /**
     * Opening a red envelope, from an icon, the timer or the page, cancels any pending delayed
     * prompt, so the timer cannot fire again right after.
     */
    fun showRedDialog() {
        callJs(if (isNewRedEnvelopeReceive()) "clickOpen" else "onRedEnvelope", "")
        mRewardTimeHandle.removeCallbacksAndMessages(null)
    }

    /**
     * The pause, resume and restart overrides run the base behaviour first and then mirror it on
     * mProgressFloatView on the UI thread. Before the float view exists, the safe call skips that
     * step.
     */
    override fun pauseRewardProgress() {
        super.pauseRewardProgress()
        runOnUiThread {
            mProgressFloatView?.pauseAnimator()
        }
    }

    override fun resumeRewardProgress() {
        super.resumeRewardProgress()
        runOnUiThread {
            mProgressFloatView?.resumeAnimator()
        }
    }

    override fun restartRewardProgress() {
        super.restartRewardProgress()
        runOnUiThread {
            mProgressFloatView?.restartProgress()
        }
    }

    /**
     * The five-minute prompt is scheduled only when the float view's progress has completed, and
     * never before the view exists.
     */
    override fun resetDelayRewardDialog() {
        super.resetDelayRewardDialog()
        runOnUiThread {
            if (mProgressFloatView?.isProgressComplete() == true) {
                runDelayedShowRewardDialog()
            }
        }
    }

    /**
     * The progress view is built once at x getDp(13) and y getDp(60 + kcViewTopHeight), starts
     * INVISIBLE, and then takes the flag. The cache icon follows the same flag only when
     * BuildConfig.showClear is true. A visible view either resumes its animator or, for package
     * com.yyyd.byyc, jumps straight to 100.
     */
    fun showFloatView(visible: String?) {
        runOnUiThread {
            if (mProgressFloatView == null) {
                mProgressFloatView = ProgressFloatView(mContext)
                    .apply {
                        x = getDp(13).toFloat()
                        y = getDp(60 + kcViewTopHeight).toFloat()
                        setOnFloatClickListener(ProgressFloatClick(this, this@MainActivity))
                        setProcessComplete(ProgressComplete(this@MainActivity))
                        visibility = View.INVISIBLE
                    }
                mBinding.layoutTop.addView(mProgressFloatView)
            }
            mProgressFloatView?.visibility = if (visible == "1") View.VISIBLE else View.INVISIBLE

            if (BuildConfig.showClear == true) {
                showCacheView(visible ?: "")
            }
            if (mProgressFloatView != null && mProgressFloatView!!.visibility == View.VISIBLE) {
                if (packageName == "com.yyyd.byyc") {
                    mProgressFloatView?.setCurrentProgress(100f)
                } else {
                    mProgressFloatView?.resumeAnimator()
                }
            }
        }
    }

    /**
     * The right-edge icons share x at screen width minus getDp(60) and stack downward from
     * kcViewTopHeight: kc at +0, kf at +70 and cache at +230.
     */
    private fun showKcView(visible: String) {
        LogUtil.e("showKcView>>$visible,${visible != "1"}")
        runOnUiThread {
            if (mKcIconFloatView == null) {
                mKcIconFloatView = IconFloatView(mContext, mBinding.layoutTop, R.mipmap.icon_classroom)
                    .apply {
                        x = (ScreenUtils.getScreenWidth() - getDp(60)).toFloat()
                        y = getDp(kcViewTopHeight).toFloat()
                        visibility = View.INVISIBLE
                        setOnFloatClickListener(KcFloatClick(this@MainActivity))
                    }
                mBinding.layoutTop.addView(mKcIconFloatView)
            }
            mKcIconFloatView?.visibility = if (visible == "1") View.VISIBLE else View.INVISIBLE
        }
    }

    private fun showKfView(visible: String) {
        LogUtil.e("showKfView>>$visible,${visible != "1"}")
        runOnUiThread {
            if (mKfIconFloatView == null) {
                mKfIconFloatView = IconFloatView(mContext, mBinding.layoutTop, R.mipmap.icon_custom_service)
                    .apply {
                        x = (ScreenUtils.getScreenWidth() - getDp(60)).toFloat()
                        y = getDp(kcViewTopHeight + 70).toFloat()
                        visibility = View.INVISIBLE
                        setOnFloatClickListener(KfFloatClick(this@MainActivity))
                    }
                mBinding.layoutTop.addView(mKfIconFloatView)
            }
            mKfIconFloatView?.visibility = if (visible == "1") View.VISIBLE else View.INVISIBLE
        }
    }

    private fun showCacheView(visible: String) {
        runOnUiThread {
            if (mCacheFloatView == null) {
                mCacheFloatView = IconFloatView(mContext, mBinding.layoutTop, R.mipmap.icon_clean_catch)
                    .apply {
                        x = (ScreenUtils.getScreenWidth() - getDp(60)).toFloat()
                        y = getDp(kcViewTopHeight + 230).toFloat()
                        visibility = View.INVISIBLE
                        setOnFloatClickListener(CacheFloatClick(this@MainActivity))
                    }
                mBinding.layoutTop.addView(mCacheFloatView)
            }
            // The cache icon hides with GONE, while the kc, kf and progress views use INVISIBLE.
            mCacheFloatView?.visibility = if (visible == "1") View.VISIBLE else View.GONE
        }
    }

    /**
     * The red-envelope view's onShow and onHide follow the activity's resume and pause, so its
     * work runs only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        mBinding.mRedEnvelopeFragmentView.onShow()
    }

    override fun onPause() {
        super.onPause()
        mBinding.mRedEnvelopeFragmentView.onHide()
    }

    /**
     * Clears the delayed reward prompt so it cannot fire after destruction. It also releases the
     * location helper and the SoundPoolMgr instance that initViews created.
     */
    override fun onDestroy() {
        super.onDestroy()
        mRewardTimeHandle.removeCallbacksAndMessages(null)
        LocationUtils.destroy()
        SoundPoolMgr.getInstance(mContext).release()
    }

    private var mBackTime: Long = 0L
    /**
     * The order matters here. A visible video panel whose SDK handles the press ends it, then web
     * history goes back one page, and only after that comes the exit check. Two presses less than
     * 3000 ms apart finish all activities. The first press shows a toast and records its time.
     */
    override fun onBackPressed() {
        if (mBinding.rlKsVideo.visibility == View.VISIBLE && KsVideoContentSDK.onBackPressed()) {
            return
        }
        if (mAgentWeb?.back() == true) {
            return
        }
        if (System.currentTimeMillis() - mBackTime < 3000) {
            ActivityUtils.finishAllActivities()
        } else {
            "再按一次退出程序".showToast()
            mBackTime = System.currentTimeMillis()
        }
    }
}
