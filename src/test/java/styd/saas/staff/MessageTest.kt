/*
 * Runs the hardware-message flow against the server's live JSON state. MainActivity's badge shows
 * 23 unread. Opening HardwareMsgActivity pages entrance messages 20 at a time, lists three shops
 * and has the server mark every message read, so the badge is gone once Main resumes. The shop
 * filter ignores a touch while its list reloads. A second test shows MsgActivity closing when no
 * token is stored.
 */
package styd.saas.staff

import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import styd.saas.staff.EntranceTest.Companion.drag
import styd.saas.staff.EntranceTest.Companion.rows
import styd.saas.staff.EntranceTest.Companion.text
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.mine.HardwareMsgActivity
import styd.saas.staff.layout.mine.MsgActivity

@RunWith(RobolectricTestRunner::class)
class MessageTest : StandInTest() {
    /**
     * Reads the server's current state on each call, so it turns true only after the screen's read
     * request lands; an empty array would also count as all read.
     */
    private fun allRead() = server.state().getAsJsonArray("messages").all { it.asJsonObject["read"].asBoolean }

    @Test fun shopsPagingAndOpeningMarksAllReadSoTheBadgeGoes() {
        StandIn.loggedIn(server)
        val app = RuntimeEnvironment.getApplication()
        // Built through its own controller rather than StandIn.start, because the test must pause,
        // stop and later restart Main by hand, as Android does when another screen covers it.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup() // kept to resume it on return
        val badge = main.get().findViewById<TextView>(R.id.tv_message)
        StandIn.waitUntil { badge.text.toString() == "23" }
        main.get().findViewById<View>(R.id.iv_message).performClick()
        val msg = StandIn.nextScreen<HardwareMsgActivity>()
        // Stopping Main here makes the later restart a real return to it, which is what refreshes
        // the badge.
        main.pause().stop()
        val list = msg.findViewById<RecyclerView>(R.id.entranceRecyclerView)
        val shops = msg.findViewById<RecyclerView>(R.id.shopRecyclerView)
        // childCount is checked too, because getChildAt(0) below needs the rows laid out, not just
        // counted by the adapter.
        StandIn.waitUntil { rows(list) == 20 && rows(shops) == 3 && allRead() && list.childCount > 0 } // 24 messages, 20 a page
        val row = list.getChildAt(0) // the latest: shop 1's gate at 13:00
        assertEquals(listOf("硬件消息", "闸机入场", "人民广场店", "1号闸机"), listOf(R.id.tv_type, R.id.tvTitle, R.id.tvShop, R.id.tvType).map { text(row, it) })
        assertTrue(text(row, R.id.tvEnterTime).endsWith(" 13:00:00"))
        // After the drag asks for more, the last 4 messages bring the count from 20 to 24.
        drag(list, true)
        StandIn.waitUntil { rows(list) == 24 }

        val box = msg.findViewById<CheckBox>(R.id.cBoxShopName)
        box.performClick()
        StandIn.waitUntil { shops.childCount == 3 }
        // Choosing the third shop renames the box at once; the filtered list then loads
        // asynchronously.
        shops.getChildAt(2).performClick()
        assertEquals("徐家汇店", box.text.toString())
        // Sent through the activity's dispatchTouchEvent rather than performClick, so whatever
        // blocks touches during a load applies to it.
        val tap = { // a finger on the shop box, through the window
            val at = IntArray(2).also { box.getLocationInWindow(it) }
            val t = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                msg.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + box.width / 2f, at[1] + box.height / 2f, 0))
        }
        tap() // while the list loads: swallowed
        // The chosen shop has 2 messages, and the box stays unchecked because the first tap was
        // dropped.
        StandIn.waitUntil { rows(list) == 2 }
        assertFalse(box.isChecked)
        tap()
        StandIn.waitUntil { box.isChecked }
        assertEquals(View.VISIBLE, msg.findViewById<View>(R.id.layoutShopList).visibility)

        msg.findViewById<View>(R.id.left_image).performClick()
        StandIn.waitUntil { msg.isDestroyed }
        // Returning to Main lets it ask for the unread count again; with every message read the
        // badge hides.
        main.restart().start().resume()
        StandIn.waitUntil { badge.visibility == View.GONE }
    }

    @Test fun messageScreenWithoutATokenCloses() {
        // No token is stored in this test, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(MsgActivity::class.java).setup().get().isFinishing)
    }
}
