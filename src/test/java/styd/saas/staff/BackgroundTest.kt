/*
 * Robolectric tests of going to the background and of push notifications. Stopping an activity is
 * expected to start ForegroundService with that activity's class name. The service's ongoing
 * notification reopens that activity, and resuming the activity stops the service again. A push
 * message becomes a notification through the handler held by the push agent, and that notification
 * opens the screen the message names.
 */
package styd.saas.staff

import android.app.Notification
import android.content.Intent
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import styd.saas.staff.layout.LoginActivity
import styd.saas.staff.layout.SplashActivity
import styd.saas.staff.layout.mine.AboutActivity

@RunWith(RobolectricTestRunner::class)
class BackgroundTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives the class name of the activity that a notification's content intent would start.
     */
    private fun opens(n: Notification) = shadowOf(n.contentIntent).savedIntent.component!!.className

    @Test fun backgroundStartsForegroundServiceAndComingBackStopsIt() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        // Clears the services started during set-up and drains any stops, so the later queue
        // checks see only what pause and stop cause.
        shadowOf(app).clearStartedServices()
        while (shadowOf(app).nextStoppedService != null) Unit
        login.pause().stop()
        val start = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, start.component!!.className)
        assertEquals(LoginActivity::class.java.name, start.getStringExtra("ACTIVITY_NAME"))
        assertNull(shadowOf(app).nextStoppedService)

        // Builds and starts the service from the same intent the activity sent.
        val service = Robolectric.buildService(ForegroundService::class.java, start).create().startCommand(0, 1).get()
        val n = shadowOf(service).lastForegroundNotification
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE))
        // An ongoing notification cannot be swiped away by the user.
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(LoginActivity::class.java.name, opens(n))

        login.start().resume()
        assertEquals(ForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun configurationChangeLeavesTheServiceOff() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        shadowOf(app).clearStartedServices()
        // Setting this field makes isChangingConfigurations return true during stop, and in that
        // case no service may be started.
        ReflectionHelpers.setField(login.get(), "mChangingConfigurations", true) // stopped only to be built again
        login.pause().stop()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun pushNotificationOpensTheScreenItNames() {
        val msg = UMessage(JSONObject().put("msg_id", "m1").put("display_type", "notification").put("body", JSONObject()
                .put("title", "新消息").put("text", "会员入场").put("ticker", "入场").put("after_open", "go_activity")
                .put("activity", AboutActivity::class.java.name)))
        // Takes the message handler the push agent holds and calls getNotification directly, which
        // builds the notification without posting it.
        val handler = PushAgent.getInstance(app).messageHandler as UmengMessageHandler
        val n = handler.getNotification(app, msg)
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("会员入场", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("my_channel_01", n.channelId)
        assertEquals(AboutActivity::class.java.name, opens(n))
        // The content intent needs a new task because it is fired from outside any activity.
        assertTrue(shadowOf(n.contentIntent).savedIntent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        msg.activity = null // no screen named: the app opens at its launcher
        assertEquals(SplashActivity::class.java.name, opens(handler.getNotification(app, msg)))
    }
}
