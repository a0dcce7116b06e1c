package com.quabelio.qckj

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.common.utils.LogUtil
import com.common.utils.SPUtils
import com.just.agentweb.AgentWeb
import org.json.JSONObject

/**
 * The web shell: inflates the binding, puts the H5 page ([getWebUrl]) into `flContent` and answers
 * the page through [callJs].
 */
abstract class BaseWebActivity<VB : ViewBinding> : FragmentActivity() {

    lateinit var mBinding: VB
    abstract val binding: VB
    lateinit var mContext: FragmentActivity
    var mAgentWeb: AgentWeb? = null
    var kcViewTopHeight: Int = 0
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
        initBinding()
        setContentView(mBinding.root)
        initViews(savedInstanceState)
        initData()
    }

    open fun initViews(savedInstanceState: Bundle?) {
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<FrameLayout>(R.id.flContent), ViewGroup.LayoutParams(-1, -1))
            .createAgentWeb()
            .go(getWebUrl())
    }

    fun callJs(method: String, value: String) = evaluate("$method(${JSONObject.quote(value)})")

    fun callJs(method: String, value: Int) = evaluate("$method($value)")

    fun callJs(method: String, value: Boolean) = evaluate("$method($value)")

    private fun evaluate(script: String) {
        LogUtil.d("callJs>>$script")
        mAgentWeb?.jsAccessEntrace?.callJs(script)
    }

    fun isNewRedEnvelopeReceive(): Boolean = newRedEnvelopeReceive

    fun setNewRedEnvelopeReceive(receive: Boolean) {
        newRedEnvelopeReceive = receive
    }

    open fun pauseRewardProgress() = LogUtil.d("pauseRewardProgress")

    open fun resumeRewardProgress() = LogUtil.d("resumeRewardProgress")

    open fun restartRewardProgress() = LogUtil.d("restartRewardProgress")

    open fun resetDelayRewardDialog() = LogUtil.d("resetDelayRewardDialog")

    // region dialogs (issue 4)
    // endregion

    // region services (issue 5)
    // endregion

    // region interstitial (issue 6)
    // endregion

    companion object {
        const val KEY_OTHER_APP_PARAM = "KEY_OTHER_APP_PARAM"
    }
}
