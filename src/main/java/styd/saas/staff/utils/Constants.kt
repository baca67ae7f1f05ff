/*
 * Holds app-wide constants: keys, request codes, a debug flag and file paths that are all built
 * from the external storage root when the object is first loaded.
 */
package styd.saas.staff.utils

import android.os.Environment
import java.io.File

/**
 * Description:  公共常量类
 */
object Constants {

    // 微信appId
    const val WX_APP_ID  = "YOUR_WX_APP_ID"

    // SP 存储名称
    val SP_NAME: String = "styd_sp"

    // 相机启动器 code
    val ICON_REQUEST_CODE: Int = 10

    val PHOTO_REQUEST_CODE: Int = 11

    // 是否是调试模式
    val IS_DEBUG : Boolean = false

    //---------------------------文件路径存储 START-------------------------------

    // 根目录
    val BASE_PATH = Environment.getExternalStorageDirectory().absolutePath + File.separator
    val FOLDER_STYD = BASE_PATH + "styd" + File.separator
    val FOLDER_CACHE = FOLDER_STYD + "cache" + File.separator
    val FOLDER_LOG = FOLDER_STYD + "log" + File.separator
    val FOLDER_DOWNLOAD = FOLDER_STYD + "download" + File.separator
    /**
     * With external storage mounted, the APK goes in the styd download folder; otherwise its path
     * is under the system root directory.
     */
    val APK_NAME =
            // 存在 sdk 卡时
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
                FOLDER_DOWNLOAD + "styd_android.apk"
            else
                Environment.getRootDirectory().absolutePath + "/styd" + "/styd_android" + ".apk"

    //---------------------------文件路径存储 END-------------------------------
}
