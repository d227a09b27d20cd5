/*
 * Serves a fixed fragment list to a pager, with positions mapping directly to list indexes;
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current page reach RESUMED.
 */
package com.melrirex.base.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentAdapter(fm: FragmentManager, private var fragments: List<Fragment>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // position must lie in 0 until fragments.size, otherwise get throws.
        return fragments.get(position)
    }

}
