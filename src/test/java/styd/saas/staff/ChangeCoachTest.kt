/*
 * Robolectric tests of the coach-change screen against the StandInServer. The first walks from the
 * appointment detail into ChangeCoachActivity and checks three things: saving the unchanged coach
 * is refused without a request, a coach picked on the selector wheel is written to the server's
 * class 2, and RESULT_OK reaches both screens. The second starts the screen while nothing answers
 * requests and checks that save still refuses.
 */
package styd.saas.staff

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.appoint.AppointDetailActivity
import styd.saas.staff.layout.appoint.ChangeCoachActivity
import styd.saas.staff.stub.StandInServer
import styd.saas.staff.view.CustomSelectorView

@RunWith(RobolectricTestRunner::class)
class ChangeCoachTest : StandInTest() {
    /**
     * Reads coach_id of the class with id 2 from the server's JSON state; first throws if no such
     * class exists.
     */
    private fun classCoach() = server.state().getAsJsonArray("classes").map { it.asJsonObject }.first { it["id"].asInt == 2 }["coach_id"].asInt

    @Test fun sameCoachIsRefusedLocallyAnotherIsSavedAndBothScreensCloseWithOk() {
        StandIn.loggedIn(server)
        // The bare Activity only hosts the start call; nextScreen then takes the detail screen it
        // launched off the queue.
        AppointDetailActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 2, 2, 0)
        val detail = StandIn.nextScreen<AppointDetailActivity>()
        val icon = detail.findViewById<View>(R.id.right_image)
        // The icon turns visible some time after start, so the test polls before clicking it.
        StandIn.waitUntil { icon.visibility == View.VISIBLE }
        icon.performClick()
        // Robolectric records the start-for-result instead of running it, so the same intent is
        // started by hand here and later handed back to receiveResult.
        val intent = shadowOf(detail).nextStartedActivityForResult.intent
        val screen = StandIn.start<ChangeCoachActivity>(intent)
        val name = screen.findViewById<TextView>(R.id.coach_name_tv)
        StandIn.waitUntil { name.text.toString() == "刘教练" }

        screen.findViewById<View>(R.id.save_tv).performClick()
        assertEquals("数据未改变", ShadowToast.getTextOfLatestToast()) // not the server's "教练未变更": no request

        name.performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        val wheel = popup.findViewById<CustomSelectorView<*>>(R.id.customSelectorView)
        StandIn.waitUntil { wheel.measuredHeight > 0 }
        // The row height is measuredHeight / 5, so with a height of 500 the drag ends at 200 - 100
        // - 1 = 99, just past one row.
        val up = 200f - wheel.measuredHeight / 5 - 1 // a little over one row up: the next coach
        Ui.drag(wheel, 200f, up, up)
        // A fixed 300 ms of wall time lets the wheel settle before ok reads its selection.
        val settled = System.currentTimeMillis() + 300
        StandIn.waitUntil { System.currentTimeMillis() > settled }
        popup.findViewById<View>(R.id.ok_tv).performClick()
        assertEquals("陈教练", name.text.toString())

        screen.findViewById<View>(R.id.save_tv).performClick()
        StandIn.waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(2, classCoach())
        // Hands the child's OK back to the detail as Android would, with no data; the detail then
        // finishes with RESULT_OK itself.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals(true, detail.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
    }

    @Test fun saveWithoutACoachListSendsNothing() {
        // Starting and then stopping a server leaves an address nothing listens on, so each
        // request fails to connect.
        val dead = StandInServer.start()
        StandIn.point(dead)
        dead.stop()
        val screen = StandIn.start<ChangeCoachActivity>(Intent(RuntimeEnvironment.getApplication(), ChangeCoachActivity::class.java).putExtra("id", 2))
        // Save is clicked only after the failed load has been reported, so the screen has no coach
        // list.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常，请检查网络" }
        screen.findViewById<View>(R.id.save_tv).performClick()
        assertEquals("数据未改变", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }
}
