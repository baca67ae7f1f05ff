/*
 * Checks version handling. When the server's version code is higher, Main offers an update,
 * downloads the APK with a progress dialog and starts the install. Otherwise it shows the
 * notification check, since notifications are switched off before each test. About, opened from
 * Settings, runs the same check by hand, toasting when already current and offering the update
 * after the server's code is raised.
 */
package styd.saas.staff

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import styd.saas.staff.layout.MainActivity
import styd.saas.staff.layout.mine.AboutActivity
import styd.saas.staff.layout.mine.SettingActivity
import styd.saas.staff.utils.Constants
import styd.saas.staff.view.CheckNotificationDialog
import styd.saas.staff.view.DownloadDialog
import styd.saas.staff.view.VersionUpdateDialog

@RunWith(RobolectricTestRunner::class)
class VersionTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun prepare() {
        // The check in Main runs for a logged-in user.
        StandIn.loggedIn(server)
        // notifications off, so the notification check shows whenever it runs
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setImportance(NotificationManager.IMPORTANCE_NONE)
    }

    /**
     * Changes the server's live state; by the asserts, code 15 counts as newer than the app and 14
     * does not.
     */
    private fun serverVersion(code: Int) = server.state().getAsJsonObject("version").addProperty("code", code)

    /** Taps update on the update dialog and waits for the install intent of the downloaded APK. */
    private fun updateAndInstall(): Intent {
        // The update dialog appears only after the server answers the check.
        StandIn.waitUntil { ShadowDialog.getLatestDialog() is VersionUpdateDialog }
        val update = ShadowDialog.getLatestDialog()
        assertTrue(update.findViewById<TextView>(R.id.tvTip).text.contains("1.6.3"))
        update.findViewById<TextView>(R.id.tvUpdate).performClick()
        // The install intent is the first ACTION_VIEW to start, and it comes after the download
        // finishes.
        StandIn.waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is passed as a content uri through the app's FileProvider.
        assertEquals("styd.saas.staff.fileProvider", install.data!!.authority)
        assertTrue(install.data!!.path!!.endsWith("styd_android.apk"))
        // The downloaded file has the full 16384 bytes the server sends.
        assertEquals(16384L, File(Constants.APK_NAME).length())
        return install
    }

    @Test fun newerVersionIsOfferedDownloadedWithProgressAndInstalled() {
        serverVersion(15)
        StandIn.start<MainActivity>(Intent(app, MainActivity::class.java))
        updateAndInstall()
        val download = ShadowDialog.getLatestDialog() as DownloadDialog
        // Progress reaches 100 and the dialog closes once the download completes.
        assertEquals(100, download.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals("正在下载更新100%", download.findViewById<TextView>(R.id.tvTip).text.toString())
        assertFalse(download.isShowing)
        // When an update is offered, the notification check is not shown.
        assertTrue(ShadowDialog.getShownDialogs().none { it is CheckNotificationDialog })
    }

    @Test fun sameVersionChecksNotificationsInstead() {
        serverVersion(14)
        StandIn.start<MainActivity>(Intent(app, MainActivity::class.java))
        // With no update, the notification check appears because notifications are off.
        StandIn.waitUntil { ShadowDialog.getLatestDialog() is CheckNotificationDialog }
        assertTrue(ShadowDialog.getShownDialogs().none { it is VersionUpdateDialog })
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvGoOpen).performClick()
        val settings = shadowOf(app).nextStartedActivity
        // Go open starts the system settings page of this app's package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:styd.saas.staff", settings.dataString)
    }

    @Test fun aboutFromSettingsChecksByHand() {
        serverVersion(14)
        val setting = StandIn.start<SettingActivity>(Intent(app, SettingActivity::class.java))
        setting.findViewById<TextView>(R.id.tv_about).performClick()
        // nextScreen is generic, so the result is cast to reach AboutActivity.
        val about = StandIn.nextScreen<Activity>() as AboutActivity
        assertEquals("V 1.6.2", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<TextView>(R.id.tvVersionUpdate).performClick()
        // Waits for any toast first; the assert then checks that it is the "already latest"
        // message.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast())

        serverVersion(15)
        // The same button, after the server's code is raised, now brings the update dialog.
        about.findViewById<TextView>(R.id.tvVersionUpdate).performClick()
        updateAndInstall()
    }
}
