/*
 * AsyncTask that streams an HTTP body into a local file. onPreExecute announces the start,
 * doInBackground copies the body in 8 KB chunks and publishes whole percents, and onPostExecute
 * turns its String result into a finished or failed callback. A non-200 status or any exception
 * returns a message, which leads to the failure callback.
 */
package styd.saas.staff.mvp.task

import android.content.Context
import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads url to the file path apkName, reporting progress 0-100 to the listener on the main thread.
 * cancel(true) stops the transfer; the listener then gets no further call.
 */
class DownloadAsyncTask(context: Context, private val url: String, private val apkName: String,
                        private val listener: DownloadListener) : AsyncTask<Void, Int, String?>() {

    /**
     * On success the callbacks arrive in this order: onDownloadStarted, then onDownloading one or
     * more times, then onDownloadFinished. onDownloadFailed replaces the last call when the
     * download fails.
     */
    interface DownloadListener {
        fun onDownloadStarted()
        fun onDownloading(progress: Int)
        fun onDownloadFailed(msg: String)
        fun onDownloadFinished()
    }

    override fun onPreExecute() {
        listener.onDownloadStarted()
    }

    /**
     * Returns null on success, else the failure message.
     */
    override fun doInBackground(vararg params: Void?): String? {
        var conn: HttpURLConnection? = null
        // The file is created before the try so that the catch can delete a partial file.
        val file = File(apkName)
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return "HTTP ${conn.responseCode}"
            // contentLength is -1 when the server sends no length, and in that case every progress
            // value below is 0.
            val total = conn.contentLength.toLong()
            file.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var last = -1
                    // Checking isCancelled on each chunk lets cancel(true) end the loop between
                    // reads.
                    while (!isCancelled) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // For example, 500,000 of 2,000,000 bytes gives 25. Multiplying before
                        // dividing, in Long, keeps whole percents without losing them to integer
                        // division.
                        val progress = if (total > 0) (done * 100 / total).toInt() else 0
                        // Progress is published only when the percent changes, so there are at
                        // most 101 calls however many chunks are read.
                        if (progress != last) {
                            last = progress
                            publishProgress(progress)
                        }
                    }
                }
            }
            // A cancelled download leaves no partial file behind.
            if (isCancelled) file.delete()
            return null
        } catch (e: Exception) {
            file.delete()
            return e.message ?: e.toString()
        } finally {
            conn?.disconnect()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        values[0]?.let { listener.onDownloading(it) }
    }

    override fun onPostExecute(result: String?) {
        if (result == null) {
            // Reports 100 even when the length was unknown and progress stayed at 0.
            listener.onDownloading(100)
            listener.onDownloadFinished()
        } else listener.onDownloadFailed(result)
    }
}
