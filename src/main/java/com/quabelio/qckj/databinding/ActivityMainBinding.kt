/*
 * Hand-written view binding for the main layout: the private constructor takes the inflated root
 * FrameLayout and looks up every view field while it is built, so a missing id fails inflate at
 * once rather than on later use. The fields are @JvmField for direct Java access, and inflate is
 * the only way to get an instance.
 */
package com.quabelio.qckj.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager
import com.quabelio.qckj.R
import com.quabelio.qckj.widget.RedEnvelopeFragmentView

/** The binding of `layout/activity_main.xml`, in the form view binding generates. */
class ActivityMainBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Field initializers run in declaration order after rootView is set, because it is a
     * constructor property.
     */
    @JvmField val flContent: FrameLayout = find(R.id.flContent)
    @JvmField val flAd: FrameLayout = find(R.id.flAd)
    @JvmField val cardAdLayout: FrameLayout = find(R.id.cardAdLayout)
    @JvmField val layoutTop: FrameLayout = find(R.id.layoutTop)
    @JvmField val layoutUser: RelativeLayout = find(R.id.layoutUser)
    @JvmField val imgAvatar: ImageView = find(R.id.imgAvatar)
    @JvmField val tvName: TextView = find(R.id.tvName)
    @JvmField val tvCode: TextView = find(R.id.tvCode)
    @JvmField val tvGoldNum: TextView = find(R.id.tvGoldNum)
    @JvmField val ivGoldNum: ImageView = find(R.id.ivGoldNum)
    @JvmField val ivGoldNum2: ImageView = find(R.id.ivGoldNum2)
    @JvmField val ivFdVideo: ImageView = find(R.id.ivFdVideo)
    @JvmField val ivTigerRandomVideo: ImageView = find(R.id.ivTigerRandomVideo)
    @JvmField val ivTigerVideo: ImageView = find(R.id.ivTigerVideo)
    @JvmField val ivFly: ImageView = find(R.id.ivFly)
    @JvmField val ivFdHb: ImageView = find(R.id.ivFdHb)
    @JvmField val ivTigerHb: ImageView = find(R.id.ivTigerHb)
    @JvmField val rlKsVideo: RelativeLayout = find(R.id.rlKsVideo)
    @JvmField val ksVideoLayout: ViewPager = find(R.id.ksVideoLayout)
    @JvmField val rlDrama: RelativeLayout = find(R.id.rlDrama)
    @JvmField val dramaLayout: ViewPager = find(R.id.dramaLayout)
    @JvmField val rlRedEnvelope: RelativeLayout = find(R.id.rlRedEnvelope)
    /**
     * find casts to the field's type; a different view class under this id throws
     * ClassCastException.
     */
    @JvmField val mRedEnvelopeFragmentView: RedEnvelopeFragmentView = find(R.id.mRedEnvelopeFragmentView)
    @JvmField val rlVideoUser: RelativeLayout = find(R.id.rlVideoUser)

    override fun getRoot(): FrameLayout = rootView

    /**
     * The message names the resource, e.g. "Missing required view with ID:
     * com.quabelio.qckj:id/flAd".
     */
    private fun <T : View> find(id: Int): T = rootView.findViewById(id)
        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

    companion object {
        // Inflates with a null parent, so the root's layout params come from setContentView; a
        // root that is not a FrameLayout makes the cast throw.
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as FrameLayout)
    }
}
