/*
 * Checks the statistics tab. Its web page loads with the stored token and reloads when the tab is
 * picked again. Back steps through web history before showing the exit hint. The JavaScript bridge
 * opens a member's detail screen.
 */
package styd.saas.staff

import android.content.Intent
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.crm.MemberDetailActivity
import styd.saas.staff.layout.statistic.StatisticFragment
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.CustomWebView

@RunWith(RobolectricTestRunner::class)
class StatisticTest : StandInTest() {
    @Test fun pageLoadsWithTokenReloadsOnReselectBackGoesWebFirstAndBridgeOpensMember() {
        val app = RuntimeEnvironment.getApplication()
        StandIn.loggedIn(server)
        val main = StandIn.start<MainActivity>(Intent(app, MainActivity::class.java))
        // Child 3 of the tab strip is the statistics tab.
        val tab = ((main.findViewById<ViewGroup>(R.id.layout_tab)).getChildAt(0) as ViewGroup).getChildAt(3)
        tab.performClick()
        StandIn.waitUntil { main.supportFragmentManager.findFragmentByTag("statistic")?.view != null }
        // CustomWebView is the tbs WebView, which runs on the system WebView when no X5 core is present
        val web = shadowOf(main.findViewById<CustomWebView>(R.id.webView).view as WebView)
        val token: String by Preference("token", "")
        // The URL is the server base plus the page path, with the stored token as a query
        // parameter.
        assertEquals(server.baseUrl() + "h5/statistic?token=" + token, web.lastLoadedUrl)
        // Picking the tab that is already selected reloads the page instead of loading it again.
        tab.performClick()
        assertEquals(1, web.reloadInvocations)

        // With two history entries, one back press goes back in the page and shows no toast.
        web.pushEntryToHistory("a")
        web.pushEntryToHistory("b")
        val back = { main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)) }
        back()
        assertEquals(1, web.goBackInvocations)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        back() // no web history left: the exit hint
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // The first press with no history only shows the hint; the app stays open.
        assertFalse(main.isFinishing)

        (web.getJavascriptInterface(CustomWebView.JAVA_INTERFACE) as StatisticFragment.JsInteraction).jsGoAppMemberDetail(false, "3", 1)
        // The bridge call starts MemberDetailActivity, passing the member id as a string and the
        // type as an int.
        val member = shadowOf(app).nextStartedActivity
        assertEquals(MemberDetailActivity::class.java.name, member.component!!.className)
        assertEquals(listOf("3", 1), listOf(member.getStringExtra("member_id"), member.getIntExtra("type", 0)))
    }
}
