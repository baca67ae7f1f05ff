/*
 * Robolectric tests of start-up. Each test launches the splash from the launcher intent, lets it
 * run, and checks which single screen follows it. It also checks what becomes of the token stored
 * under the key token, which the token property reads and writes through Preference.
 */
package styd.saas.staff

import android.Manifest
import android.app.Activity
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import styd.saas.staff.layout.LoginActivity
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.SplashActivity
import styd.saas.staff.utils.Preference

@RunWith(RobolectricTestRunner::class)
class AppStartTest : StandInTest() {
    private var token: String by Preference("token", "")

    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val splash = StandIn.start<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // the splash's 2 s fade waits here until the server has answered a stored token's refresh
        if (token.isNotEmpty()) StandIn.waitUntil(clock = false) { splash.mIsTokenRefresh || shadowOf(app).peekNextStartedActivity() != null }
        val next = StandIn.nextScreen<Activity>()
        // Idling three more seconds, past the fade, gives any second navigation the chance to
        // appear before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull("one screen follows the splash", shadowOf(app).peekNextStartedActivity())
        return next
    }

    @Test fun withoutStoredTokenSplashLeadsToLogin() {
        assertEquals(LoginActivity::class.java, launch().javaClass)
    }

    @Test fun storedValidTokenIsRefreshedAndLeadsToMain() {
        StandIn.loggedIn(server)
        val old = token
        assertEquals(MainActivity::class.java, launch().javaClass)
        // The refresh is expected to replace the stored token with a new one.
        assertNotEquals(old, token)
    }

    @Test fun refreshAnsweredAfterTheFadeLeadsToMainAlone() {
        StandIn.loggedIn(server)
        val app = RuntimeEnvironment.getApplication()
        synchronized(server) { // the server answers the refresh only once the 2 s fade is over
            val splash = StandIn.start<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            // The lock is released only after the fade has ended, so this test covers the reply
            // coming last; Main must still open exactly once.
            StandIn.waitUntil { splash.mIsAnimFinished }
        }
        assertEquals(MainActivity::class.java, StandIn.nextScreen<Activity>().javaClass)
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test fun closedPermissionDialogStillLeadsOn() {
        // Denying the phone permission checks that start-up goes on when the permission is
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE)
        assertEquals(LoginActivity::class.java, launch().javaClass)
    }

    @Test fun invalidStoredTokenKeepsItAndLeadsToMain() {
        token = "not-issued"
        assertEquals(MainActivity::class.java, launch().javaClass)
        // A token the server did not issue is kept unchanged, not cleared.
        assertEquals("not-issued", token)
    }
}
