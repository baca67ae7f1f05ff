/*
 * Checks the Mine tab of MainActivity for two logins, picked by mobile number. The manager sees
 * the team sales figures, a 7-day line chart, the unread badge, a mall link carrying the stored
 * uid, and shortcuts that switch to the CRM or schedule tab with filtered lists. The staff member
 * sees personal figures, a pie gauge of task progress, no mall, and two entries that start
 * nothing. Every helper reads views from main, so open must run first; it waits until the profile
 * has arrived.
 */
package styd.saas.staff

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.LineDataSet
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.mine.ShoppingMallActivity
import styd.saas.staff.utils.Preference

@RunWith(RobolectricTestRunner::class)
class MineTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    private fun open(mobile: String) {
        StandIn.loggedIn(server, mobile)
        main = StandIn.start(Intent(app, MainActivity::class.java))
        // The name appears only after the server's profile reply, so the figures read next are
        // already filled.
        StandIn.waitUntil { text(R.id.tv_name).isNotEmpty() }
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = main.findViewById<View>(id).visibility
    /**
     * The tab layout's first child holds the tab views in order; index 0 is Mine, 1 the schedule,
     * 2 CRM and 3 statistics.
     */
    private fun tab(i: Int) = ((main.findViewById<ViewGroup>(R.id.layout_tab)).getChildAt(0) as ViewGroup).getChildAt(i).performClick()
    /**
     * Grid cells are laid out asynchronously, so this waits for cell i before clicking it as an
     * AdapterView item.
     */
    private fun tapGrid(i: Int) = main.findViewById<GridView>(R.id.grid).let { g -> StandIn.waitUntil { g.childCount > i }; g.performItemClick(g.getChildAt(i), i, 0) }

    /** The CRM tab shows [label] and [count] members after a shortcut. */
    private fun crmShows(label: String, count: Int) {
        // Looked up again on every call; it yields null while the CRM fragment is missing or
        // hidden, so the wait below holds until the tab actually shows.
        val crm = { main.supportFragmentManager.findFragmentByTag("CRM")?.takeIf { !it.isHidden }?.view }
        StandIn.waitUntil { crm()?.findViewById<RecyclerView>(R.id.recycleView)?.adapter?.itemCount == count }
        assertEquals(label, crm()!!.findViewById<TextView>(R.id.tvLabel).text.toString())
        assertEquals(2, main.findViewById<CommonTabLayout>(R.id.layout_tab).currentTab)
    }

    @Test fun managerSeesFiguresLineChartBadgeGridShortcutsAndMall() {
        // The Preference delegate writes the app's stored uid, which appears below as
        // brand_id=1001 in the mall link.
        var uid: Long by Preference("uid", 0L)
        uid = 1001 // as the login stored it
        open("13800000001")
        assertEquals("王芳", text(R.id.tv_name))
        assertEquals("电话：13800000001", text(R.id.tv_phone))
        assertEquals(listOf("22", "2"), listOf(text(R.id.tv_potential_count), text(R.id.tv_full_member_count)))
        assertEquals(listOf("¥1800", "¥8100", "¥14100"), listOf(R.id.tv_today_sale_manager, R.id.tv_week_sale_manager, R.id.tv_month_sale_manager).map(::text))
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(shown(R.id.layout_manager), shown(R.id.layout_staff)))
        val line = main.findViewById<LineChart>(R.id.line_chart)
        // The chart and the badge fill from separate replies, so the test waits for both.
        StandIn.waitUntil { line.data != null && text(R.id.tv_message) == "23" }
        // Entries keep their order, so index 0 is the oldest day at x = 1 and index 6 today at x =
        // 7.
        val points = (line.data.dataSets[0] as LineDataSet).entries // the last 7 days' sales at x = 1..7
        assertEquals(listOf(500f, 0f, 0f, 2600f, 1500f, 1700f, 1800f), points.map { it.y })
        assertEquals((1..7).map { it.toFloat() }, points.map { it.x })
        assertEquals(View.VISIBLE, shown(R.id.tv_message))

        StandIn.waitUntil { shown(R.id.mine_fl_shop) == View.VISIBLE }
        main.findViewById<View>(R.id.mine_fl_shop).performClick()
        // nextStartedActivity removes the intent from the queue, so later checks see only what
        // follows it.
        val mall = shadowOf(app).nextStartedActivity
        assertEquals(ShoppingMallActivity::class.java.name, mall.component!!.className)
        assertEquals(server.baseUrl() + "h5/mall?brand_id=1001", mall.getStringExtra("url"))

        tapGrid(0) // 今日新增潜在客户: 韩梅梅
        crmShows("今日新增潜在客户", 1)
        // Back to Mine before each shortcut, since every shortcut switches tabs away from it.
        tab(0)
        main.findViewById<View>(R.id.tv_today_contact).performClick()
        crmShows("今日需联系", 2)
        tab(0)
        main.findViewById<View>(R.id.tv_today_schedule).performClick()
        // The schedule list holds one page of 20 and opens on tab 1.
        StandIn.waitUntil { main.supportFragmentManager.findFragmentByTag("appoint")?.view?.findViewById<RecyclerView>(R.id.rvScheduleList)?.adapter?.itemCount == 20 }
        assertEquals(1, main.findViewById<CommonTabLayout>(R.id.layout_tab).currentTab)
    }

    @Test fun staffSeesGaugeAndNoMallAndDisabledEntriesOpenNothing() {
        open("13800000002")
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(shown(R.id.layout_manager), shown(R.id.layout_staff)))
        // The staff layout shows the month's sales inside one label and without the currency sign.
        assertEquals(listOf("¥600", "¥2100", "本月销售额：4100"), listOf(R.id.tv_today_sale, R.id.tv_week_sale, R.id.tv_staff_sale_count).map(::text))
        val pie = main.findViewById<PieChart>(R.id.pie_chart)
        StandIn.waitUntil { pie.data != null && text(R.id.mine_tv_shop_hint).isNotEmpty() }
        // Done 41 of 100, so the gauge slices are 41 and 59 and the percent reads 41.0%.
        assertEquals(listOf(41f, 59f), pie.data.dataSets[0].entries.map { it.y })
        assertEquals(listOf("41.0%", "10000"), listOf(text(R.id.tv_staff_percent), text(R.id.tv_task_money)))
        assertEquals(View.GONE, shown(R.id.mine_fl_shop)) // no brand stored → the config says no mall

        main.findViewById<View>(R.id.tv_add_member).performClick()
        main.findViewById<View>(R.id.tv_today_entrance).performClick()
        // peek leaves the queue as it is; null means neither click started an activity.
        assertNull(shadowOf(app).peekNextStartedActivity())

        tapGrid(1) // no coach warning for this staff, so cell 1 is the membership protection
        // Only 2 cells exist, which is why cell 1 is membership protection here.
        assertEquals(2, main.findViewById<GridView>(R.id.grid).adapter.count)
        crmShows("会籍保护预警", 1)
    }
}
