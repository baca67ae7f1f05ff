/*
 * Robolectric tests of MainActivity. Tapping a tab shows one fragment by tag and hides the others,
 * the home fragment stays the same instance across switches, one back press shows a hint and a
 * second exits. The other test saves state, destroys the activity and builds a new one from that
 * Bundle. It then checks that the restored fragments are taken up rather than added again and
 * still respond, by opening the drawer from the CRM page.
 */
package styd.saas.staff

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.view.drawerlayout.CustomDrawerLayout

@RunWith(RobolectricTestRunner::class)
class MainTest : StandInTest() {
    private fun back(main: MainActivity) {
        // A full press is a down event followed by an up event.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test fun tabsSwitchFragmentsUserReachesMineAndBackTwiceExits() {
        StandIn.loggedIn(server, "13800000002")
        val main = StandIn.start<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        val fm = main.supportFragmentManager
        val mine = fm.findFragmentByTag("home")!!
        // The home-tagged fragment fills in the user's name and phone after start, so the test
        // polls.
        StandIn.waitUntil { mine.view!!.findViewById<TextView>(R.id.tv_name)!!.text == "赵磊" }
        assertTrue(mine.view!!.findViewById<TextView>(R.id.tv_phone)!!.text.endsWith("13800000002"))

        // The layout's first child holds one view per tab; indices 0, 1 and 2 show home, appoint
        // and CRM, as the waits below confirm.
        val tabs = main.findViewById<CommonTabLayout>(R.id.layout_tab)!!.getChildAt(0) as ViewGroup
        tabs.getChildAt(2).performClick()
        StandIn.waitUntil { fm.findFragmentByTag("CRM")?.isVisible == true }
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(mine.isHidden)
        tabs.getChildAt(1).performClick()
        StandIn.waitUntil { fm.findFragmentByTag("appoint")?.isVisible == true }
        assertTrue(fm.findFragmentByTag("CRM")!!.isHidden)
        tabs.getChildAt(0).performClick()
        StandIn.waitUntil { mine.isVisible }
        // Returning to tab 0 shows the same fragment object, not a new one.
        assertSame(mine, fm.findFragmentByTag("home"))
        assertTrue(fm.findFragmentByTag("appoint")!!.isHidden)
        assertEquals(0, main.findViewById<CommonTabLayout>(R.id.layout_tab)!!.currentTab)

        // once → the hint only; again within 2 s → finish
        back(main)
        assertEquals(main.getString(R.string.press_more_back_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The second press follows at once, inside the two-second window.
        back(main)
        assertTrue(main.isFinishing)
    }

    @Test fun recreatedMainTakesUpTheFragmentsItRestored() {
        StandIn.loggedIn(server, "13800000002")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // The controller is kept so the same instance can be saved and torn down in order.
        val old = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val tabs = old.get().findViewById<CommonTabLayout>(R.id.layout_tab)!!.getChildAt(0) as ViewGroup
        tabs.getChildAt(2).performClick()
        StandIn.waitUntil { old.get().supportFragmentManager.findFragmentByTag("CRM")?.isVisible == true }
        val state = Bundle() // a configuration change: the screen is built again from its saved state
        // State is saved before pause, stop and destroy, and that Bundle then seeds the new
        // activity's setup.
        old.saveInstanceState(state).pause().stop().destroy()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup(state)
        val fm = main.get().supportFragmentManager
        StandIn.waitUntil { fm.findFragmentByTag("CRM")?.isVisible == true }
        // Exactly one CRM fragment exists, so the restored one was reused and no second one was
        // added.
        assertEquals(1, fm.fragments.count { it.tag == "CRM" })
        assertTrue(fm.findFragmentByTag("home")!!.isHidden)
        // Clicking inside the restored fragment's view shows that it works with the new activity.
        fm.findFragmentByTag("CRM")!!.view!!.findViewById<View>(R.id.right_image).performClick()
        val drawer = main.get().findViewById<CustomDrawerLayout>(R.id.drawerLayout)
        StandIn.waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(Gravity.END) } // the slide a frame would draw
    }
}
