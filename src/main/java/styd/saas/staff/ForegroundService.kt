/*
 * Foreground service that keeps the app running behind an ongoing, silent notification. Each start
 * command rebuilds the notification from the ACTIVITY_NAME extra, so that tapping it opens the
 * named activity, and promotes the service to the foreground under a fixed id. The notification is
 * removed when the service is destroyed, and binding is not supported.
 */
package styd.saas.staff

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.text.TextUtils

class ForegroundService : Service() {
    /**
     * A fixed id means repeated starts replace the same notification instead of adding new ones.
     */
    private val NOTIFICATION_ID = 1

    private fun makeNotification(activityName: String): Notification {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 创建 NotificationChannel 8.0 推送必须要用
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Android O and later need a channel before posting; creating an existing channel id
            // again does not make a duplicate.
            manager.createNotificationChannel(NotificationChannel("my_channel_02", "channel", NotificationManager.IMPORTANCE_LOW))
        }

        val builder = NotificationCompat.Builder(applicationContext, "my_channel_02")
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText("示例应用正在后台运行")
                .setChannelId("my_channel_02")
                .setAutoCancel(false)
                .setSound(null)
                .setOngoing(true)
                .setOnlyAlertOnce(true)

        if(!TextUtils.isEmpty(activityName)){
            // The name must be a fully qualified class name, or Class.forName throws; an empty
            // name skips the tap action entirely.
            val intent = Intent(applicationContext, Class.forName(activityName))
            builder.setContentIntent(PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        }

        return builder.build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives an empty name, so the notification is posted with
        // no tap action.
        startForeground(NOTIFICATION_ID, makeNotification(intent?.getStringExtra("ACTIVITY_NAME") ?: ""))
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true)

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
