/*
 * Hosts a web page for a member operation, using WebViewActivity for the page itself, and lets the
 * page close the screen through a JavaScript bridge. The page calls jsGoAppBack with a refresh
 * flag and a tab number, and these become the activity result that MemberDetailActivity reads in
 * onActivityResult.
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
 * 更多操作页面
 */
class MoreOperateActivity : WebViewActivity() {

    override fun initView() {
        // The bridge is added before super.initView, so the page can call it during any loading
        // that base setup starts.
        findViewById<CustomWebView>(R.id.webView).addJavascriptInterface(JsInteraction(), CustomWebView.JAVA_INTERFACE)
        super.initView()
    }

    inner class JsInteraction {
        /**
         * Without this annotation, the method cannot be called from page scripts.
         */
        @JavascriptInterface
        fun jsGoAppBack(isRefresh: Boolean, type: Int) {
            // A false isRefresh returns RESULT_CANCELED; TYPE is still attached, but
            // MemberDetailActivity only reads it on RESULT_OK.
            setResult(if (isRefresh) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                Intent().putExtra("TYPE", type))
            finish()
        }
    }

    companion object {

        private const val KEY_URL = "url"

        private const val KEY_TITLE = "title"

        /**
         * This variant returns no result, so the page's jsGoAppBack only closes the screen.
         */
        fun start(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, MoreOperateActivity::class.java).putExtra(KEY_TITLE, title).putExtra(KEY_URL, url))
        }

        fun start(activity: Activity, title: String, url: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, MoreOperateActivity::class.java)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_URL, url), requestCode)
        }

        fun start(fragment: Fragment, title: String, url: String, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, MoreOperateActivity::class.java)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_URL, url), requestCode)
        }
    }
}
