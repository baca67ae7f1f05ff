/*
 * Sets up the application process: the shared context, push messaging with its notification
 * builder, crash reporting, the in-app web engine, logging, display and language settings, and the
 * WeChat API. onCreate runs each setup step in a fixed order, and attachBaseContext runs before it
 * to save the system language. An activity lifecycle counter tracks whether any activity is
 * visible. It stops ForegroundService when the first activity starts and starts it when the last
 * one stops. The companion exposes the application context and the WeChat API handle to the rest
 * of the app.
 */
package styd.saas.staff

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.support.v4.app.NotificationCompat
import android.util.Log

import cn.jpush.android.api.JPushInterface
import cn.udesk.messagemanager.UdeskMessageManager

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.sdk.QbSdk
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage

import kotlin.properties.Delegates

import styd.saas.staff.layout.SplashActivity
import styd.saas.staff.utils.Constants
import styd.saas.staff.utils.DisplayManager

import udesk.core.LocalManageUtil

class MyApplication : MultiDexApplication() {
    companion object {
        private val TAG = "MyApplication"
        /**
         * Assigned once in onCreate; because it uses Delegates.notNull, reading it before then
         * throws IllegalStateException.
         */
        var context: Context by Delegates.notNull()
            private set

        /**
         * Stays null until initWechatSdk runs at the end of onCreate, so callers must handle null.
         */
        var wxApi: IWXAPI? = null
    }

    /**
     * Number of activities started but not yet stopped; 0 means nothing is visible.
     */
    private var mActivityStartCount = 0

    private val mActivityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.d(TAG, "onCreated: " + activity.componentName.className)
        }

        override fun onActivityStarted(activity: Activity) {
            Log.d(TAG, "onStart: " + activity.componentName.className)
            // Going from 0 to 1 means the app is returning to the foreground. For example, if A
            // starts (1), B starts (2) and A stops (1), the service is left alone.
            mActivityStartCount++
            if (mActivityStartCount == 1) {
                val intent = Intent(applicationContext, ForegroundService::class.java)
                stopService(intent)
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {
            // Reaching 0 means the last visible activity stopped and the app is now in the
            // background, unless it stops only to be recreated on a configuration change; the
            // service is told which activity was last shown.
            mActivityStartCount--
            if (mActivityStartCount == 0 && !activity.isChangingConfigurations) {
                val intent = Intent(applicationContext, ForegroundService::class.java)
                intent.putExtra(
                        "ACTIVITY_NAME",
                        activity.componentName.className)
                // From Android O the platform requires startForegroundService for a background
                // start, and the service must then call startForeground within the system time
                // limit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent)
                } else {
                    startService(intent)
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.d(TAG, "onDestroy: " + activity.componentName.className)
        }
    }

    /**
     * Assigned in initUmeng; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mPushAgent: PushAgent

    /**
     * Only logs the registration outcome; the device token is not stored anywhere.
     */
    private val mIUmengRegisterCallback = object : IUmengRegisterCallback {
        override fun onSuccess(deviceToken: String?) {
            Logger.i("um register succeed , deviceToken：-------->  " + deviceToken)
        }

        override fun onFailure(s: String?, s1: String?) {
            Logger.i("um register failed -------->  s:" + s + ",s1:" + s1)
        }
    }

    /**
     * Builds the system notification shown for each incoming push message, in place of the default
     * one.
     */
    private val messageHandler = object : UmengMessageHandler() {
        override fun getNotification(context: Context?, msg: UMessage): Notification {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs for every message, but the platform lets a channel be recreated with the
            // same id without resetting the user's settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.lightColor = Color.BLUE
                manager.createNotificationChannel(channel)
            }
            val builder = NotificationCompat.Builder(applicationContext, "my_channel_01")
            // msg.activity is a fully qualified class name; a missing or unknown one opens the
            // launcher screen instead.
            val activity = try { Class.forName(msg.activity) } catch (e: Exception) { SplashActivity::class.java }
            val intent = Intent(applicationContext, activity)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // With request code 0 and FLAG_UPDATE_CURRENT, messages that target the same activity
            // class share one PendingIntent, and each new message replaces its contents.
            val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            return builder
                    .setContentTitle(msg.title)
                    .setContentText(msg.text)
                    .setSmallIcon(getSmallIconId(context, msg))
                    .setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_MAX)
                    .setChannelId("my_channel_01")
                    .setContentIntent(pendingIntent)
                    .setTicker(msg.ticker)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .build()
        }
    }


    override fun onCreate() {
        super.onCreate()
        // Must come first because initUmeng passes context to PushAgent.getInstance.
        context = applicationContext
        initUmeng()
        initConfig()
        initBugly()
        initX5SDK()
        DisplayManager.init(this)
        // Registered after the SDKs are set up, so the foreground counter starts at 0 before any
        // activity is created.
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks)
        LocalManageUtil.setApplicationLanguage(this)
        JPushInterface.setDebugMode(Constants.IS_DEBUG)
        JPushInterface.init(this)
        // Binds the new-message event to a method on this object, looked up by the given name.
        UdeskMessageManager.getInstance().event_OnNewMsgNotice.bind(this, "OnNewMsgNotice")
        initWechatSdk()
    }

    private fun initBugly() {
        CrashReport.initCrashReport(applicationContext)
    }

    private fun initUmeng() {
        UMConfigure.setLogEnabled(Constants.IS_DEBUG)
        // Encryption is turned on before init so that it applies to the session init starts.
        UMConfigure.setEncryptEnabled(true)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET")
        mPushAgent = PushAgent.getInstance(context)
        // Registration completes asynchronously and reports back through mIUmengRegisterCallback;
        // the handler is attached right after.
        mPushAgent.register(mIUmengRegisterCallback)
        mPushAgent.messageHandler = messageHandler
    }

    private fun initX5SDK() {
        // Only the view-init result is logged; core init completion is ignored.
        val cb = object : QbSdk.PreInitCallback {

            override fun onViewInitFinished(p0: Boolean) {
                Logger.i("onViewInitFinished is " + p0)
            }

            override fun onCoreInitFinished() {
            }
        }
        //x5内核初始化接口
        QbSdk.initX5Environment(applicationContext, cb)
    }

    private fun initConfig() {
        // Configures Logger output: no thread info, no method stack lines, and the tag "styd".
        val formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // 隐藏线程信息
                .methodCount(0)         // 决定打印多少行（每一行代表一个方法）
                .methodOffset(7)        // (Optional) Hides internal method calls up to offset.
                .tag("styd")   // (Optional) Global tag for every log.
                .build()
        // Logging through this adapter is always disabled
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    private fun initWechatSdk() {
        // The final true asks the SDK to check the app signature.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")

        // Whenever WeChat broadcasts a refresh, the app registers again. The receiver is never
        // unregistered, so it lasts as long as the process.
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                wxApi?.registerApp("YOUR_WECHAT_APP_ID")
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }

    override fun attachBaseContext(base: Context) {
        /**
         * 将系统选择的语言首先存储到sp
         */
        LocalManageUtil.saveSystemCurrentLanguage(base)
        // The language is saved before super so the stored value reflects the system choice before
        // any localized context is built.
        super.attachBaseContext(base)
        // Installed after super.attachBaseContext, before onCreate loads classes from the
        // secondary dex files.
        MultiDex.install(base)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Applies the stored language again after a system configuration change such as a locale
        // switch.
        LocalManageUtil.onConfigurationChanged(applicationContext)
    }

}
