/*
 * Caches the display metrics captured in init; both screen size getters return null until init has
 * run.
 */
package styd.saas.staff.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen metrics, set once from the application in init.
 */
object DisplayManager {

    private var displayMetrics: DisplayMetrics? = null

    fun init(context: Context) {
        displayMetrics = context.resources.displayMetrics
    }

    fun getScreenWidth(): Int? = displayMetrics?.widthPixels

    fun getScreenHeight(): Int? = displayMetrics?.heightPixels

    fun dip2px(dipValue: Float): Int {
        // Before init this falls back to the system density; adding 0.5 rounds to the nearest, so
        // 10dp at density 1.5 gives 15.
        val scale = (displayMetrics ?: Resources.getSystem().displayMetrics).density
        return (dipValue * scale + 0.5f).toInt()
    }
}
