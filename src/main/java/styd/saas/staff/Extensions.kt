/*
 * Top-level helpers for the staff app: short toasts, dp/px conversion, formatting of durations,
 * sizes and weekday numbers, splitting a list into numbered pages, a phone call gated by a
 * permission request and a confirm dialog, and launching the system APK installer. The Context
 * toast overloads both show through MyApplication.context, so that context must be set before they
 * are called. The @JvmName functions at the end wrap the extension versions as plain functions
 * under fixed JVM names and only delegate.
 */
package styd.saas.staff

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.orhanobut.logger.Logger
import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem
import styd.saas.staff.view.CallPhoneDialog
import java.io.File
import kotlin.math.roundToInt

/**
 * Toast显示方法，源于Fragment
 */
fun Fragment.showToast(content: String): Toast{
    // activity!! throws if the fragment is not attached to an activity.
    val toast = Toast.makeText(activity!!.applicationContext, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

fun Context.showToast(content: String): Toast{
    // The toast always uses MyApplication.context, not the receiver, and throws if that is not
    // set yet.
    val toast = Toast.makeText(MyApplication.context, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

fun Context.showToast(id: Int): Toast{
    // The string id is resolved against MyApplication.context, not against the receiver.
    val toast = Toast.makeText(MyApplication.context, MyApplication.context.getString(id), Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/**
 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
 */
fun View.dip2px(dipValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input, e.g. 10dp
    // at density 1.5 gives 15.5, then 15.
    return (dipValue * scale + 0.5f).toInt()
}

/**
 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
 */
fun View.px2dip(pxValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Same rounding in reverse: 100px at density 3 gives 33.33 + 0.5, then 33.
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * Takes seconds and throws on null; 125 gives minute 2 and second 5, formatted as "02' 05''".
 */
fun durationFormat(duration: Long?): String {
    val minute = duration!! / 60
    val second = duration % 60

    return if(minute <= 9){
        if(second <= 9) "0${minute}' 0${second}''" else "0${minute}' ${second}''"
    }else{
        if(second <= 9) "${minute}' 0${second}''" else "${minute}' ${second}''"
    }
}

// 显示的是千字节或兆字节
fun Context.dataFormat(total: Long): String{
    // Integer division truncates, so anything under 512 KiB is shown in whole KB.
    val kb = (total / 1024).toInt()
    return if(kb < 512) kb.toString() + " KB" else{
        ((kb.toDouble() / 1024 * 100).roundToInt().toDouble() / 100).toString() + " MB"
    }
}

/**
 * Maps "1" to "7" onto Monday to Sunday; any other string is returned unchanged.
 */
fun transWeekNumToText(num: String, context: Context): String{
    return when(num){
        "1" -> context.getString(R.string.monday)
        "2" -> context.getString(R.string.tuesday)
        "3" -> context.getString(R.string.wednesday)
        "4" -> context.getString(R.string.thursday)
        "5" -> context.getString(R.string.friday)
        "6" -> context.getString(R.string.saturday)
        "7" -> context.getString(R.string.sunday)
        else -> num
    }
}

/**
 * Pages are keyed from 0 and only the last can be short: 5 items at 2 per page give {0:[a,b],
 * 1:[c,d], 2:[e]}.
 */
fun <T> dataPaging(data: List<T>, countPerPage: Int): HashMap<Int, ArrayList<T>>{
    val result: HashMap<Int, ArrayList<T>> = HashMap()

    if(countPerPage <= 0 || data.isEmpty()){
        return result
    }

    var page = 0
    var dataChildList = ArrayList<T>()

    for((i, item) in data.withIndex()){
        dataChildList.add(item)

        // Closes a page when it is full or when the last item is reached, so a partial final page
        // is still stored.
        if((i + 1) % countPerPage == 0 || i == data.size - 1){
            result[page] = dataChildList

            // A fresh list is started so the page already stored is not changed by later adds.
            dataChildList = ArrayList<T>()
            page++
        }
    }

    return result
}

/**
 * Asks for CALL_PHONE through HiPermission, and once the request flow finishes, either opens the
 * confirm dialog or shows a toast when no number is given.
 */
fun Context.showCallPhoneWindow(activity: Activity, phone: String?) {
    val permissionItems = ArrayList<PermissionItem>()
    permissionItems.add(
            PermissionItem(Manifest.permission.CALL_PHONE,
                    getString(R.string.permission_call_phone),
                    R.drawable.permission_ic_phone))

    HiPermission.create(this)
            .permissions(permissionItems)
            .style(R.style.PermissionDefaultBlueStyle)
            .animStyle(R.style.PermissionAnimScale)
            .checkMutiPermission(object : PermissionCallback {

                @SuppressLint("MissingPermission")
                override fun onFinish() {
                    if(!TextUtils.isEmpty(phone)){
                        val callPhoneDialog = CallPhoneDialog(activity, phone!!)
                        callPhoneDialog.setOnCallClick {
                            callPhoneDialog.cancel()
                            // ACTION_CALL dials at once, without the dialer screen; the lint check
                            // for this call is suppressed on onFinish.
                            this@showCallPhoneWindow.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
                        }
                        callPhoneDialog.show()
                    }else{
                        this@showCallPhoneWindow.showToast(activity.getString(R.string.get_phone_number_failed))
                    }
                }

                // The close, deny and grant-per-item callbacks only log; only onFinish acts.
                override fun onClose() {
                    Logger.e("permission_onClose")
                }

                override fun onDeny(permission: String, position: Int) {
                    Logger.e("permission_onDeny")
                }

                override fun onGuarantee(permission: String, position: Int) {
                    Logger.e("permission_onGuarantee")
                }
            })
}

/**
 * apkName is a file path; nothing happens if the file does not exist.
 */
fun readyToInstallApk(context: Context, apkName: String){
    val apkFile = File(apkName)
    if (apkFile.exists()) {
        val installIntent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // 在AndroidManifest中的android:authorities值
            val uri = FileProvider.getUriForFile(context, "styd.saas.staff.fileProvider", apkFile)
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            installIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(installIntent)
    }
}

@JvmName("showToastIn") fun showToast(context: Context, content: String): Toast = context.showToast(content)

@JvmName("showToastIn") fun showToast(context: Context, id: Int): Toast = context.showToast(id)

@JvmName("showToastIn") fun showToast(fragment: Fragment, content: String): Toast = fragment.showToast(content)

@JvmName("showCallPhoneWindowIn") fun showCallPhoneWindow(context: Context, activity: Activity, phone: String?) = context.showCallPhoneWindow(activity, phone)

/**
 * Calls the two-argument top-level dataPaging with the receiver list.
 */
@JvmName("dataPagingOf") fun <T> List<T>.dataPaging(countPerPage: Int): HashMap<Int, ArrayList<T>> = dataPaging(this, countPerPage)

@JvmName("readyToInstallApkIn") fun Context.readyToInstallApk(apkName: String) = readyToInstallApk(this, apkName)
