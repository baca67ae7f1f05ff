package styd.saas.staff

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Environment
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import styd.saas.staff.api.BaseUrlInterceptor
import styd.saas.staff.api.UriConstants
import styd.saas.staff.stub.StandInServer
import styd.saas.staff.utils.Preference
import styd.saas.staff.utils.qiniu.QiNiuUploadManager

/** Points the app at a stand-in server through its own settings, as the start command does, and waits for its replies. */
object StandIn {
    fun point(server: StandInServer) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // Constants keeps its files there, not under /system
        UriConstants.BASE_URL = server.baseUrl()
        UriConstants.update()
        BaseUrlInterceptor.MALL_URL = server.baseUrl()
        QiNiuUploadManager.INSTANCE.uploadHost = server.baseUrl().trimEnd('/')
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)
    }

    /** Stores a token the server issued for this staff, as a past login would have. */
    fun loggedIn(server: StandInServer, mobile: String = "13800000001") {
        var token: String by Preference("token", "")
        token = server.token(mobile)
    }

    /** Starts the activity that the app asked for last, once it has asked. */
    fun nextScreen(): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication() as Application)
        waitUntil(30000) { app.peekNextStartedActivity() != null }
        val intent = app.nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** Runs the main looper (and its clock) until [done] holds; RxJava's io work runs on real threads. */
    fun waitUntil(millis: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }
}
