/*
 * Robolectric tests of the schedule tab in MainActivity and of dataPaging, which splits a list
 * into pages locally. The tab test logs in and opens the tab. It then follows one day's list
 * through two load-mores and a tap on each kind of row. It also checks a reload after a detail
 * result and a date with nothing booked. The row helper scrolls before reading, because
 * RecyclerView has a holder only for rows near the viewport.
 */
package styd.saas.staff

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.classic.common.MultipleStatusView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.appoint.AppointDetailActivity
import styd.saas.staff.layout.appoint.AppointFragment
import styd.saas.staff.layout.crm.MemberDetailActivity

@RunWith(RobolectricTestRunner::class)
class AppointTest : StandInTest() {
    private lateinit var list: RecyclerView

    private fun row(i: Int): View {
        list.scrollToPosition(i)
        StandIn.waitUntil { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Scrolls to the end and drags the list up, as a user asks for more. */
    private fun loadMore(layout: SmartRefreshLayout) {
        Ui.scrollToEnd(list, 1)
        Ui.drag(layout, 400f, 250f, 100f)
    }

    @Test fun dayListPagesLocallyOpensDetailOrMemberAndEmptyDayShowsEmptyView() {
        StandIn.loggedIn(server)
        // After Main starts, the second child of the first tab group is clicked to show the
        // schedule tab.
        val main = StandIn.start<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        ((main.findViewById<ViewGroup>(R.id.layout_tab)).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Twenty items are the first local page of today's 23 entries.
        StandIn.waitUntil { main.findViewById<RecyclerView>(R.id.rvScheduleList)?.adapter?.itemCount == 20 }
        list = main.findViewById(R.id.rvScheduleList)
        val now = Calendar.getInstance()
        // Calendar months count from 0, hence the +1 in the header text.
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", main.findViewById<TextView>(R.id.date_tv).text.toString())
        assertEquals(listOf("06:00", "06:30", "瑜伽1", "陈教练", "0/20"),
                listOf(R.id.start_time_tv, R.id.end_time_tv, R.id.class_name_tv, R.id.nick_name_tv, R.id.apply_desc).map { text(row(0), it) })

        // 21 classes and 2 members to follow up today: 20, then the other 3 on load more, then nothing more
        val layout = main.findViewById<SmartRefreshLayout>(R.id.appoint_refreshLayout)
        loadMore(layout)
        StandIn.waitUntil { list.adapter!!.itemCount == 23 }
        assertEquals("会员跟进", text(row(22), R.id.class_name_tv))
        // Reads the fill colour of a row's label background, for comparing one kind of row with
        // another.
        val tag = { i: Int -> (row(i).findViewById<View>(R.id.class_type_tv).background as GradientDrawable).color!!.defaultColor }
        assertEquals(main.getColor(R.color.league_background_color), tag(20)) // each label keeps its own colour
        assertEquals(main.getColor(R.color.follow_background_color), tag(22))
        loadMore(layout)
        // Waits for loading to end rather than for a count, because the second load-more adds
        // nothing and 23 was already reached.
        StandIn.waitUntil { !layout.isLoading }
        assertEquals(23, list.adapter!!.itemCount)

        row(22).performClick()
        // Rows open their screens for a result from main, so the intents are taken from main's
        // queue of activities started for a result.
        val member = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(MemberDetailActivity::class.java.name, member.component!!.className)
        assertEquals(listOf("2", 3), listOf(member.getStringExtra("member_id"), member.getIntExtra("type", 0)))
        row(0).performClick()
        val detail = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(AppointDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listOf(10, 1), listOf(detail.getIntExtra("id", 0), detail.getIntExtra("class_type", 0)))

        // any result from the detail reloads the day
        server.state().getAsJsonArray("classes").let { a -> a.remove(a.first { it.asJsonObject["id"].asInt == 10 }) }
        shadowOf(main).receiveResult(detail, Activity.RESULT_CANCELED, null)
        StandIn.waitUntil { text(row(0), R.id.class_name_tv) == "瑜伽2" }

        // the calendar reports another date: two days on nothing is booked
        now.add(Calendar.DAY_OF_MONTH, 2)
        // Calling the fragment's date callback directly replaces tapping the calendar.
        val fragment = main.supportFragmentManager.findFragmentByTag("appoint") as AppointFragment
        fragment.onClickDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        val status = fragment.view!!.findViewById<MultipleStatusView>(R.id.multiple)
        StandIn.waitUntil { status.viewStatus == MultipleStatusView.STATUS_EMPTY }
        // An empty day also empties the adapter, and the month header follows the chosen date.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals("${now.get(Calendar.YEAR)}年${now.get(Calendar.MONTH) + 1}月", main.findViewById<TextView>(R.id.date_tv).text.toString())
    }

    @Test fun dataPagingSplitsIntoFullPagesAndOneShortLastPage() {
        // Pages are keyed from 0, so five items in pages of two give pages of sizes 2, 2 and 1.
        assertEquals(mapOf(0 to listOf(1, 2), 1 to listOf(3, 4), 2 to listOf(5)), dataPaging((1..5).toList(), 2))
        assertEquals(setOf(0, 1), dataPaging((1..40).toList(), 20).keys) // no empty page after full ones
        // A page size of 0 and an empty list both give no pages.
        assertTrue(dataPaging(listOf(1), 0).isEmpty() && dataPaging(listOf<Int>(), 20).isEmpty())
    }
}
