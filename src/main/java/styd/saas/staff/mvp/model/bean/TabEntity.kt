/*
 * Adapts a title and two icon resource ids to FlycoTabLayout's CustomTabEntity, returning them
 * unchanged for the selected and unselected tab states.
 */
package styd.saas.staff.mvp.model.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title: String, private var selectedIcon: Int, private var unSelectedIcon: Int) : CustomTabEntity {

    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
