/*
 * Robolectric tests of the booking detail screen against the test server. Each test opens the
 * screen for one class and waits for its booking list. It then drives a row's more dialog and
 * checks both the rows and the server's stored state. Dialog items are picked by index: 0 views
 * the member, 1 signs in and 2 cancels.
 */
package styd.saas.staff

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.appoint.AppointDetailActivity
import styd.saas.staff.layout.crm.MemberDetailActivity

@RunWith(RobolectricTestRunner::class)
class AppointDetailTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var detail: AppointDetailActivity
    private lateinit var list: RecyclerView

    @Before fun prepare() {
        StandIn.loggedIn(server)
    }

    private fun open(id: Int, type: Int, rows: Int) {
        // A bare Activity that has been set up serves only as the context that start launches
        // from; the screen it opens is then taken as detail.
        AppointDetailActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), id, type, 0)
        detail = StandIn.nextScreen()
        list = detail.findViewById(R.id.recycleView)
        // Waiting for a view holder at position 0 as well as for the count ensures rows are laid
        // out before row reads them.
        StandIn.waitUntil { list.adapter!!.itemCount == rows && list.findViewHolderForAdapterPosition(0) != null }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Looks a booking up by id in the server's live state; the result is null once the booking has
     * been deleted.
     */
    private fun booking(id: Int) = server.state().getAsJsonArray("bookings").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    /** Picks [item] in the row's "more" dialog. */
    private fun choose(i: Int, item: Int) {
        row(i).findViewById<View>(R.id.more_imgV).performClick()
        val options = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listView)
        // The dialog's list adds its children later, so wait until the wanted index exists before
        // clicking it.
        StandIn.waitUntil { options.childCount > item }
        options.performItemClick(options.getChildAt(item), item, item.toLong())
    }

    @Test fun groupClassListsBookingsSignsInRefusesCancellingACheckedInOneAndOpensMember() {
        open(1, 1, 20) // 22 bookings, the first page of 20
        val day = LocalDate.now().toString().split("-")
        // dayOfWeek runs from 1 for Monday to 7 for Sunday, so Monday picks index 0 and Sunday
        // index 6.
        val week = "周" + "一二三四五六日"[LocalDate.now().dayOfWeek.value - 1]
        assertEquals(listOf("团课详情", "动感单车", "${day[0]}年${day[1]}月${day[2]}日【$week】19:00-20:00", "陈教练", "人民广场店", "22/30", "付费"),
                listOf(R.id.title_tv, R.id.class_name_tv, R.id.time_tv, R.id.nick_name_tv, R.id.shop_name_tv, R.id.apply_desc, R.id.pay_type_tv).map { text(detail.window.decorView, it) })
        assertEquals(listOf("李雷", "已签到", "年卡"), listOf(R.id.member_nickname_tv, R.id.attendance_state_tv, R.id.label_tv).map { text(row(0), it) })
        assertEquals(listOf("韩梅梅", "未签到"), listOf(R.id.member_nickname_tv, R.id.attendance_state_tv).map { text(row(1), it) })

        choose(1, 1) // sign in
        StandIn.waitUntil { list.findViewHolderForAdapterPosition(1)?.let { text(it.itemView, R.id.attendance_state_tv) } == "已签到" }
        // Booking 102 belongs to the second row; the server now records its check-in as 1.
        assertEquals(1, booking(102)!!["checkin"].asInt)
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast())

        choose(0, 2) // cancel a checked-in booking: the server's refusal is shown and the row stays
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "已签到的预约不能取消" }
        assertTrue(booking(101) != null && list.adapter!!.itemCount == 20)

        choose(0, 0) // view member
        val member = shadowOf(app).nextStartedActivity
        assertEquals(MemberDetailActivity::class.java.name, member.component!!.className)
        // The member id travels as a string extra and the type as an int extra, hence the mixed
        // list.
        assertEquals(listOf("1", 1), listOf(member.getStringExtra("member_id"), member.getIntExtra("type", 0)))
    }

    @Test fun cancellingTheLastBookingClosesWithOk() {
        open(2, 2, 1)
        assertEquals("私教课详情", text(detail.window.decorView, R.id.title_tv))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.right_image).visibility) // another coach of the shop can take it
        choose(0, 2)
        // Cancelling the only booking is expected to finish the screen with RESULT_OK and delete
        // the booking on the server.
        StandIn.waitUntil { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertEquals(null, booking(201))
    }
}
