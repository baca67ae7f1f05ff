/*
 * Hosts a web page for booking classes or private-coach sessions and lets that page hand a chosen
 * time back to whoever opened the screen. Page script calls the registered bridge, which stores
 * the first time as the "TIME" result extra and closes the screen. Only callers using a
 * requestCode start overload receive that value in their result callback.
 */
package styd.saas.staff.layout.crm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.webkit.JavascriptInterface
import styd.saas.staff.R
import styd.saas.staff.layout.WebViewActivity
import styd.saas.staff.view.CustomWebView

/**
 * 约课/私教约课页面
 *
 */
class YuYueSiJiaoActivity : WebViewActivity() {
    override fun initView() {
        // Registered before the base setup runs, because a WebView only exposes an added interface
        // to pages loaded after it is added.
        findViewById<CustomWebView>(R.id.webView).addJavascriptInterface(JsInteraction(), CustomWebView.JAVA_INTERFACE)
        super.initView()
    }

    inner class JsInteraction {
        /**
         * Without this annotation the method cannot be called from page script on current Android
         * versions.
         */
        @JavascriptInterface
        fun jsGoAppAppointList(time: String) {
            // Only the text before the first comma is kept, so "a,b" yields "a".
            val times = time.split(',')
            if (times.isNotEmpty()) {
                setResult(Activity.RESULT_OK, Intent().putExtra("TIME", times[0]))
            }
            finish()
        }
    }

    companion object {
        //用在activity和fragment启动值
        private val KEY_TITLE = "title"
        /**
         * Extra names that all three start overloads write the title and url under.
         */
        private val KEY_URL = "url"

        /**
         * 通过context启动
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, YuYueSiJiaoActivity::class.java)
            context.startActivity(intent.putExtra(KEY_TITLE, title)
                    .putExtra(KEY_URL, url))
        }

        /**
         * 在activity中启动
         */
        fun start(activity: Activity, title: String, url: String, requestCode: Int) {
            val intent = Intent(activity, YuYueSiJiaoActivity::class.java)
            activity.startActivityForResult(intent.putExtra(KEY_TITLE, title)
                    .putExtra(KEY_URL, url), requestCode)
        }

        /**
         * 在fragment中启动
         */
        fun start(fragment: Fragment, title: String, url: String, requestCode: Int) {
            // Uses the fragment's context, so the fragment must be attached when this is called;
            // the result comes back to the fragment's own result callback.
            val intent = Intent(fragment.context, YuYueSiJiaoActivity::class.java)
            fragment.startActivityForResult(intent.putExtra(KEY_TITLE, title)
                    .putExtra(KEY_URL, url), requestCode)
        }
    }
}
