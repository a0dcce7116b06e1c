/*
 * Shows the drama SDK's feed view; the unlock count travels in the arguments bundle, so it is
 * still there when the fragment is recreated.
 */
package com.quabelio.qckj.djx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import vendor.drama.DramaSdk

/** The short-drama tab: hosts the drama SDK's feed with the page's free unlock count. */
class DramaFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
        DramaSdk.createFeedView(inflater.context, arguments?.getInt(KEY_UNLOCK_COUNT) ?: 0)

    companion object {
        private const val KEY_UNLOCK_COUNT = "unlockCount"

        // Use this instead of the constructor; a fragment without arguments reads the count as 0.
        fun newInstance(unlockCount: Int) =
            DramaFragment().apply { arguments = Bundle().apply { putInt(KEY_UNLOCK_COUNT, unlockCount) } }
    }
}
