/*
 * Pages a fixed list of fragments for a ViewPager; the list is used as given, so its size is the
 * page count.
 */
package com.quabelio.qckj.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MyFragmentPageAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {
    /**
     * position comes from the ViewPager and is always below getCount.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
