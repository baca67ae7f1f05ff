/*
 * Feeds member detail fragments and their tab titles to a ViewPager, pairing the two lists by
 * position.
 */
package styd.saas.staff.layout.crm.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import styd.saas.staff.mvp.contract.MemberDetailContract

/**
 * ViewPager的适配器
 *
 */
class FragmentAdapter(fm: FragmentManager,
                      val fragments: ArrayList<MemberDetailContract.MemberDetailFragment>,
                      val titles: ArrayList<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): MemberDetailContract.MemberDetailFragment? {
        // Positions outside the fragment list yield null rather than throwing.
        return when (position) {
            in 0 until fragments.size -> fragments[position]
            else -> null
        }
    }

    override fun getCount(): Int {
        // The page count comes from the fragments alone, so a shorter titles list gives empty
        // titles for the extra pages.
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            in 0 until titles.size -> titles[position]
            else -> ""
        }
    }
}
