package styd.saas.staff

import android.app.Activity
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import styd.saas.staff.layout.LoginActivity

/**
 * The start command's host part (not a test; left out of `mvn test`): starts the stand-in server, points the app at it,
 * starts the launcher activity as Android does and prints each screen it reaches. `-Dlogin=mobile:password` logs in.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher : StandInTest() {
    @Test
    fun start() {
        println("Stand-in server at " + server.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = StandIn.start(launch)
        println("Screen: " + screen.javaClass.simpleName)
        screen = StandIn.nextScreen()
        println("Screen: " + screen.javaClass.simpleName)
        val login = System.getProperty("login")
        if (screen is LoginActivity && login != null) {
            screen.findViewById<TextView>(R.id.et_account).text = login.substringBefore(':')
            screen.findViewById<TextView>(R.id.et_psw).text = login.substringAfter(':')
            screen.findViewById<TextView>(R.id.btn_login).performClick()
            screen = StandIn.nextScreen()
            println("Screen: " + screen.javaClass.simpleName)
        }
        if (screen !is LoginActivity) {
            val name = screen.findViewById<TextView>(R.id.tv_name)
            StandIn.waitUntil { name.text.isNotEmpty() }
            println("Mine tab: " + name.text + ", " + screen.findViewById<TextView>(R.id.tv_phone).text)
        }
    }
}
