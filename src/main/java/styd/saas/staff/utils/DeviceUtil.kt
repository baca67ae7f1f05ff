/*
 * Converts dp to whole pixels with the context's density, rounding to the nearest.
 */
package styd.saas.staff.utils

import android.content.Context

object DeviceUtil {

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
