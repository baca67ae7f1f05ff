/*
 * Covers the settings screen. Logging out clears the token, starts LoginActivity with the stored
 * uid and staff id, and returns RESULT_OK, which makes Main finish too. A second test shows the
 * user saved by Main still being displayed after Main is gone and the server cannot be reached.
 */
package styd.saas.staff

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.LoginActivity
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.mine.SettingActivity
import styd.saas.staff.stub.StandInServer
import styd.saas.staff.utils.Preference

@RunWith(RobolectricTestRunner::class)
class SettingTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads the same preference that loggedIn writes, so after logout it returns the cleared
     * value.
     */
    private var token: String by Preference("token", "")

    private fun main(): MainActivity {
        val main = StandIn.start<MainActivity>(Intent(app, MainActivity::class.java))
        // The name showing means the user has loaded and been stored, which the second test relies
        // on.
        StandIn.waitUntil { main.findViewById<TextView>(R.id.tv_name)!!.text == "王芳" }
        return main
    }

    @Test fun settingsShowUserAndLogOutToLoginClosingMain() {
        StandIn.loggedIn(server)
        var uid: Long by Preference("uid", 0L)
        var staffId: Long by Preference("staff_id", 0L)
        // These stored ids come back as extras on the login intent.
        uid = 1001L
        staffId = 1L
        val main = main()
        main.findViewById<View>(R.id.iv_setting)!!.performClick()
        val request = shadowOf(main).peekNextStartedActivityForResult()
        assertEquals(SettingActivity::class.java.name, request.intent.component!!.className)
        // Only the low 16 bits are compared, so bits set above them in the recorded code have no
        // effect.
        assertEquals(100, request.requestCode and 0xffff)
        val setting = StandIn.nextScreen<SettingActivity>()
        StandIn.waitUntil { setting.findViewById<TextView>(R.id.tv_mobile)!!.text == "13800000001" }
        assertEquals("王芳", setting.findViewById<TextView>(R.id.tv_name)!!.text.toString())

        setting.findViewById<TextView>(R.id.tv_logout)!!.performClick()
        assertEquals("", token)
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(1001L, login.getLongExtra("key_uid", 0))
        assertEquals(1L, login.getLongExtra("key_staff_id", 0))
        assertTrue(setting.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        // Handing Settings' result to Main by hand is what makes Main finish.
        shadowOf(main).receiveResult(request.intent, shadowOf(setting).resultCode, shadowOf(setting).resultIntent)
        assertTrue(main.isFinishing)
    }

    /** The user Main stored (a Serializable bean in Preference) still shows after Main is gone and the server with it. */
    @Test fun storedUserOutlivesMainAndTheServer() {
        StandIn.loggedIn(server)
        val main = main()
        main.finish()
        StandIn.waitUntil { main.isDestroyed }
        // Started and stopped at once, so every request after point() fails to connect.
        val dead = StandInServer.start()
        StandIn.point(dead)
        dead.stop()
        val setting = StandIn.start<SettingActivity>(Intent(app, SettingActivity::class.java))
        // The toast confirms the request failed; the name and mobile below can only have come from
        // the stored user.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "网络连接异常，请检查网络" }
        assertEquals("王芳", setting.findViewById<TextView>(R.id.tv_name)!!.text.toString())
        assertEquals("13800000001", setting.findViewById<TextView>(R.id.tv_mobile)!!.text.toString())
    }
}
