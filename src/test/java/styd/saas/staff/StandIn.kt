package styd.saas.staff

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import styd.saas.staff.view.CustomSelectorView
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.view.MotionEvent
import android.support.v7.widget.RecyclerView
import java.time.Duration
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import styd.saas.staff.api.BaseUrlInterceptor
import styd.saas.staff.api.UriConstants
import styd.saas.staff.stub.StandInServer
import styd.saas.staff.utils.Preference
import styd.saas.staff.utils.qiniu.QiNiuUploadManager

/** Points the app at a stand-in server through its own settings, as the start command does, and waits for its replies. */
object StandIn {
    fun point(server: StandInServer) {
        screens.clear()
        ShadowChoreographer.setPaused(true) // frames, and so animations, follow the clock that waitUntil moves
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

    private val screens = mutableListOf<ActivityController<*>>()

    /** Starts an activity as Android does; it is destroyed once it finishes. */
    fun <T : Activity> start(intent: Intent): T {
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        screens.add(screen)
        return screen.get()
    }

    /** Starts the activity that the app asks for next. */
    fun <T : Activity> nextScreen(): T {
        val app = shadowOf(RuntimeEnvironment.getApplication() as Application)
        waitUntil(30000) { app.peekNextStartedActivity() != null }
        return start(app.nextStartedActivity)
    }

    /**
     * Runs the main looper and its clock, 20 ms a turn, until [done] holds; RxJava's io work runs on real threads.
     * Without [clock] it moves 1 ms a turn: frames still clear the layout's sync barrier that holds Rx's replies back,
     * yet a 20 s wait moves the clock 1 s at most.
     */
    fun waitUntil(millis: Long = 20000, clock: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (clock) 20 else 1))
            screens.filter { it.get().isFinishing }.forEach { screens.remove(it); it.pause().stop().destroy() }
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(20)
        }
    }
}

/** A user's finger work: drags, scrolls, picker choices, and the toasts they wait for. */
internal object Ui {
    val app get() = RuntimeEnvironment.getApplication()

    fun drag(v: View, vararg ys: Float) = ys.forEachIndexed { i, y ->
        val e = MotionEvent.obtain(0, i * 20L, if (i == 0) MotionEvent.ACTION_DOWN else if (i == ys.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE, 10f, y, 0)
        v.dispatchTouchEvent(e)
        e.recycle()
    }

    /** Taps [opener] (again, while its list has not come), drags the picker [n] rows up to [item], then OK. */
    fun pick(opener: View, n: Int, item: String) {
        lateinit var c: View
        StandIn.waitUntil {
            opener.performClick()
            c = shadowOf(app).latestPopupWindow.contentView
            val sel = c.findViewById<CustomSelectorView<*>>(R.id.customSelectorView)
            val h = sel.measuredHeight / 5f + 1
            drag(sel, *FloatArray(n + 2) { 500 - h * minOf(it, n) })
            (sel.getSelectObject()?.toString() == item).also { if (!it) c.findViewById<View>(R.id.cancel_tv).performClick() }
        }
        var k = 0
        StandIn.waitUntil { ++k > 10 } // the picker settles on its own timer
        c.findViewById<View>(R.id.ok_tv).performClick()
    }

    fun scrollToEnd(list: RecyclerView, dir: Int) = StandIn.waitUntil { list.scrollBy(0, dir * 500); !list.canScrollVertically(dir) }

    fun toast(id: Int) = StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(id) }
}

/** Each test class gets its own stand-in server, and each test points the app at it. */
abstract class StandInTest {
    companion object {
        lateinit var server: StandInServer
        @BeforeClass @JvmStatic fun startServer() {
            // before the first application starts, so that Constants keeps its files on the storage, not under /system
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            server = StandInServer.start()
        }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Before fun point() = StandIn.point(server)
}
