/*
 * Robolectric tests of the today-entrance list reached from MainActivity. They cover paging by
 * dragging the list, narrowing it by a start time set in a date-time popup and by a shop from a
 * side list, and refusing a start after the end or an end before the start. start() must run
 * before the helpers that use a or list. The second test also replaces the stored token, to see
 * that a refused refresh keeps the rows already shown.
 */
package styd.saas.staff

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.TimePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.mine.TodayEntranceActivity
import styd.saas.staff.utils.Preference

@RunWith(RobolectricTestRunner::class)
class EntranceTest : StandInTest() {
    companion object {
        /** A finger drags [list]: up at its end loads more, down at its top refreshes. */
        fun drag(list: RecyclerView, up: Boolean) {
            // Scrolls to the matching edge first, so the drag that follows is read as load-more or
            // refresh rather than as an ordinary scroll.
            Ui.scrollToEnd(list, if (up) 1 else -1)
            val h = list.height.toFloat()
            // The drag goes to the list's parent and runs 10 px inside both edges; with a height
            // of 800, up drags from 790 to 10 and down from 10 to 790.
            Ui.drag(list.parent as View, *if (up) floatArrayOf(h - 10, 10f) else floatArrayOf(10f, h - 10))
        }

        /**
         * Counts adapter items rather than laid-out children, so rows beyond the screen are
         * included.
         */
        fun rows(list: RecyclerView) = list.adapter!!.itemCount

        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: TodayEntranceActivity
    private lateinit var list: RecyclerView

    @Before fun open() {
        StandIn.loggedIn(server)
    }

    private fun start() {
        val main = StandIn.start<MainActivity>(Intent(app, MainActivity::class.java))
        // Waits for the user's name on the home page, so the logged-in data has loaded before the
        // entrance screen is opened.
        StandIn.waitUntil { text(main.window.decorView, R.id.tv_name).isNotEmpty() }
        main.findViewById<View>(R.id.tv_today_entrance).performClick()
        a = StandIn.nextScreen()
        list = a.findViewById(R.id.entranceRecyclerView)
    }

    /** Taps a time box and returns the date-time popup it opens. */
    private fun timePopup(box: Int): PopupWindow {
        a.findViewById<View>(box).performClick()
        // Fails at once if the tap opened no showing popup.
        return shadowOf(app).latestPopupWindow.also { assertTrue(it.isShowing) }
    }

    private fun ok(pop: PopupWindow, dayOffset: Int, hour: Int? = null) {
        // The date is today moved by dayOffset days; the time picker is set only when hour is
        // given, with minute 0, and otherwise keeps what the popup showed.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, dayOffset) }
        pop.contentView.findViewById<DatePicker>(R.id.datePicker).updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH])
        hour?.let { pop.contentView.findViewById<TimePicker>(R.id.timePicker).apply { this.hour = it; minute = 0 } }
        pop.contentView.findViewById<View>(R.id.ok_tv).performClick()
    }

    @Test fun pagesNarrowsByTimeRangeAndShopAndRefusesStartAfterEnd() {
        start()
        val shops = a.findViewById<RecyclerView>(R.id.shopRecyclerView)
        StandIn.waitUntil { rows(list) == 20 && rows(shops) == 3 } // today's 23 records, 20 a page; all shops + 2
        // Dragging up at the end loads the second page, which holds the remaining 3 records.
        drag(list, true)
        StandIn.waitUntil { rows(list) == 23 }

        val startBox = a.findViewById<CheckBox>(R.id.cBoxStartTime)
        val before = startBox.text.toString()
        var pop = timePopup(R.id.cBoxStartTime)
        ok(pop, 1) // tomorrow, after today's 23:59 end
        assertEquals(app.getString(R.string.start_time_no_bigger_than_end), ShadowToast.getTextOfLatestToast())
        // On refusal the popup stays open and the box keeps its old text, so the same popup can be
        // reused.
        assertTrue(pop.isShowing)
        assertEquals(before, startBox.text.toString())
        // Today at 10:00 lies before the end, so it is accepted: the popup closes and the box
        // takes the new start.
        ok(pop, 0, 10)
        assertFalse(pop.isShowing)
        assertEquals(SimpleDateFormat("MM月dd日", Locale.CHINA).format(java.util.Date()) + " 10:00", startBox.text.toString())
        StandIn.waitUntil { rows(list) == 11 } // 10:00 to 13:00 in shop 1, 10:00 in shop 2

        val shopBox = a.findViewById<CheckBox>(R.id.cBoxShopName)
        shopBox.performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.layoutShopList).visibility)
        // childCount counts laid-out shop rows; the third one is the shop clicked next.
        StandIn.waitUntil { shops.childCount == 3 }
        assertEquals("徐家汇店", text(shops.getChildAt(2), R.id.tvShopName))
        shops.getChildAt(2).performClick()
        assertEquals("徐家汇店", shopBox.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutShopList).visibility)
        // Waits for both the adapter count and a laid-out child, so getChildAt(0) is not null.
        StandIn.waitUntil { rows(list) == 1 && list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("张伟", text(row, R.id.tvMemberName))
        assertEquals("入场门店：徐家汇店", text(row, R.id.tvEntranceShop))
        assertTrue(text(row, R.id.tvEntranceTime).endsWith(" 10:00:00"))
    }

    @Test fun endBeforeStartCancelAndServerRefusal() {
        start()
        StandIn.waitUntil { rows(list) == 20 }
        val endBox = a.findViewById<CheckBox>(R.id.cBoxEndTime)
        val end = endBox.text.toString()
        val pop = timePopup(R.id.cBoxEndTime)
        ok(pop, -1) // yesterday, before today's 00:00 start
        assertEquals(app.getString(R.string.end_time_no_smaller_than_start), ShadowToast.getTextOfLatestToast())
        assertTrue(pop.isShowing)
        pop.contentView.findViewById<View>(R.id.cancel_tv).performClick()
        assertFalse(pop.isShowing)
        // Cancel closes the popup and unchecks the box without changing its text.
        assertFalse(endBox.isChecked)
        assertEquals(end, endBox.text.toString())
        timePopup(R.id.cBoxEndTime).contentView.findViewById<View>(R.id.cancel_tv).performClick() // the next tap opens it again

        // Writes straight to the stored preference, so the next request carries a token the server
        // rejects.
        var token: String by Preference("token", "")
        token = "expired"
        // A downward drag at the top starts the refresh that the server refuses.
        drag(list, false)
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        assertEquals(20, rows(list)) // the refused reload keeps what was shown
    }
}
