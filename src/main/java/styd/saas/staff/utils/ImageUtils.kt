/*
 * Writes a Bitmap into the styd download folder, then asks the media scanner to index it, and
 * returns whether the save went through.
 */
package styd.saas.staff.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * Description:  图片保存
 */
object ImageUtils {

    /**
     * Save Image
     * @param context
     * @param imageFileName
     * @param image
     * @return
     */
    fun saveImage(context: Context, imageFileName: String, image: Bitmap): Boolean {
        try {
            val destFile = File(Constants.FOLDER_DOWNLOAD)
            if (!destFile.exists()) {
                // If the folder can't be created, the save stops with false before any file is
                // opened.
                if (!destFile.mkdirs()) {
                    return false
                }
            }
            val file = File(destFile, imageFileName)
            val imgPath = file.absolutePath
            val fos = FileOutputStream(file)
            // The format follows the extension, ignoring case: "a.PNG" is PNG, "a.webp" is WEBP,
            // and "a.jpg" or a name without an extension is JPEG, always at quality 100.
            when {
                imageFileName.endsWith(".png", true) -> image.compress(Bitmap.CompressFormat.PNG, 100, fos)
                imageFileName.endsWith(".webp", true) -> image.compress(Bitmap.CompressFormat.WEBP, 100, fos)
                else -> image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }
            // The stream is closed before the scan so the scanner sees the finished file; any
            // exception in this block returns false.
            fos.close()
            return galleryAddPic(context, imgPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Add image to gallery.
     * @param context
     * @param fromFile
     * @return
     */
    private fun galleryAddPic(context: Context, fromFile: String): Boolean {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(File(fromFile))
        mediaScanIntent.data = contentUri
        context.applicationContext.sendBroadcast(mediaScanIntent)
        return true
    }
}
