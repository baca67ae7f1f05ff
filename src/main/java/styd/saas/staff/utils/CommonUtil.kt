/*
 * Static helpers that read the app's version name, parse a hex colour string and check whether the
 * app may post notifications; each method works on its own.
 */
package styd.saas.staff.utils

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

/**
 * Description:  公用方法
 */
object CommonUtil {

    /**
     * 获程序版本
     * @param context
     * * @return
     */
    fun getVersionName(context: Context): String {
        // Stays empty when the package lookup throws.
        var packValue = ""
        try {
            val packName = context.packageName
            packValue = context.packageManager.getPackageInfo(packName, 0).versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return packValue
    }

    /**
     * 颜色转换
     * @param color
     * @return
     */
    fun rgb(color: String): Int {
        // For "#FF8800" the long is 0xFF8800, which gives red 255, green 136 and blue 0; with
        // eight digits the leading byte is dropped by the masks.
        val longValue = java.lang.Long.parseLong(color.replace("#", ""), 16)
        val intValue = longValue.toInt()
        val red = intValue shr 16 and 0xFF
        val green = intValue shr 8 and 0xFF
        val blue = intValue shr 0 and 0xFF
        return Color.rgb(red, green, blue)
    }

    /**
     * 判断通知是否开启
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    fun isNotificationEnabled(context: Context): Boolean {
        // From API 26, a notification importance of IMPORTANCE_NONE ends the check with false
        // before the app-op lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0手机以上
            if ((context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }

        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid

        var appOpsClass: Class<*>? = null
        try {
            appOpsClass = Class.forName(AppOpsManager::class.java.getName())
            // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; if either lookup
            // or the call throws, the catch leads to the final false.
            val checkOpNoThrowMethod = appOpsClass!!.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass!!.getDeclaredField("OP_POST_NOTIFICATION")

            val value = opPostNotificationValue.get(Int::class)
            // Only MODE_ALLOWED for this uid and package counts as enabled.
            return checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }
}
