/*
 * Robolectric tests of LoginActivity against the StandInServer. Empty fields are refused on the
 * device with no loading dialog, and the server's refusals appear as a toast or as a
 * LoginTipDialog. A good login starts MainActivity and stores token, uid and staff_id in
 * preferences. A second test points UriConstants first at a closed port and then at a path
 * answering 404, to see each failure produce its own message; token reads and writes the app's
 * stored value through a Preference delegate.
 */
package styd.saas.staff

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.api.UriConstants
import styd.saas.staff.layout.LoginActivity
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.stub.StandInServer
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.LoginTipDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()
    private var token: String by Preference("token", "")

    /**
     * Starts a fresh login screen and submits at once; submit can then be repeated on the same
     * screen.
     */
    private fun login(account: String, password: String): LoginActivity {
        val login = StandIn.start<LoginActivity>(Intent(app, LoginActivity::class.java))
        submit(login, account, password)
        return login
    }

    private fun submit(login: LoginActivity, account: String, password: String) {
        login.findViewById<TextView>(R.id.et_account).text = account
        login.findViewById<TextView>(R.id.et_psw).text = password
        login.findViewById<TextView>(R.id.btn_login).performClick()
    }

    private fun toastAfterRequest(): String? {
        // Waits for any toast at all, so a caller resets ShadowToast first whenever an earlier
        // toast would match.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test fun loginChecksFieldsShowsServerRefusalsAndOpensMain() {
        val login = login("", "123456")
        assertNull("no request, so no loading", ShadowDialog.getLatestDialog())
        assertEquals(app.getString(R.string.account_or_password_not_allow_empty), ShadowToast.getTextOfLatestToast())
        // Reset so the next assertion cannot pass on the toast left by the first attempt.
        ShadowToast.reset()
        submit(login, "13800000001", "")
        assertEquals(app.getString(R.string.account_or_password_not_allow_empty), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        ShadowToast.reset()

        submit(login, "13800000001", "654321")
        assertEquals("账号或密码错误", toastAfterRequest())

        submit(login, "13800000003", "123456")
        StandIn.waitUntil { ShadowDialog.getLatestDialog() is LoginTipDialog }
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("该账号已停用，请联系管理员", tip.findViewById<TextView>(R.id.tvTip).text.toString())
        assertEquals(app.getString(R.string.tip), tip.findViewById<TextView>(R.id.tvTitle).text.toString())
        // A disabled account leaves the stored token empty.
        assertEquals("", token)

        submit(login, "13800000001", "123456")
        // The start is polled for because login completes only after the request returns.
        StandIn.waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        val uid: Long by Preference("uid", 0L)
        val staffId: Long by Preference("staff_id", 0L)
        // uid must equal the brand's uid in the server state, and staff_id is expected to be 1.
        assertEquals(server.state().getAsJsonObject("brand").get("uid").asLong, uid)
        assertEquals(1L, staffId)
        assertTrue(token.isNotEmpty())
    }

    /** ExceptionHandle turns each kind of failure into its message. */
    @Test fun failedRequestsShowTheMessageOfTheirKind() {
        val dead = StandInServer.start()
        val deadUrl = dead.baseUrl()
        // A stopped server's port refuses connections, which must yield the network-error message.
        dead.stop()
        UriConstants.BASE_URL = deadUrl
        // Each change of BASE_URL is followed by update() before the next request.
        UriConstants.update()
        val login = login("13800000001", "123456")
        assertEquals("网络连接异常，请检查网络", toastAfterRequest())
        ShadowToast.reset()

        // Under files/ the login path answers 404, and the message must carry that status code.
        UriConstants.BASE_URL = server.baseUrl() + "files/"
        UriConstants.update()
        submit(login, "13800000001", "123456")
        assertEquals("服务器异常（404），请稍后重试", toastAfterRequest())
        // After a failure the loading dialog is closed and the login screen stays open.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing && !login.isFinishing)
    }
}
