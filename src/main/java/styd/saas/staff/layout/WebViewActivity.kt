/*
 * Displays one URL in a CustomWebView under a title bar, optionally returning a result to the
 * caller. The companion start overloads put the title and url into the intent; initData copies
 * them into fields that initView then uses for the title and the page load. The title bar's left
 * icon and the back key both leave through goBack, which sets the result code before finishing.
 */
package styd.saas.staff.layout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.showToast
import styd.saas.staff.view.CommonTitleView
import styd.saas.staff.view.CustomWebView

open class WebViewActivity : BaseActivity() {
    /**
     * Both fields default to empty and stay empty when the matching extra is missing.
     */
    private var mTitle = ""
    protected var mUrl = ""

    companion object {
        private val KEY_TITLE = "title"
        private val KEY_URL = "url"

        /**
         * Plain launch with no result expected; the two overloads below deliver the result code to
         * the given activity's or fragment's onActivityResult.
         */
        fun start(context: Context, title: String, url: String) {
            // Every overload targets WebViewActivity itself, so subclasses need their own launch
            // intents.
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra(KEY_TITLE, title)
                    .putExtra(KEY_URL, url))
        }

        fun start(activity: Activity, title: String, url: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, WebViewActivity::class.java).putExtra(KEY_TITLE, title)
                    .putExtra(KEY_URL, url), requestCode)
        }

        fun start(fragment: Fragment, title: String, url: String, requestCode: Int) {
            fragment.startActivityForResult(Intent(fragment.context, WebViewActivity::class.java).putExtra(KEY_TITLE, title)
                    .putExtra(KEY_URL, url), requestCode)
        }
    }

    override fun layoutId() = R.layout.activity_webview

    override fun initData() {
        super.initData()
        if (intent.hasExtra(KEY_TITLE))
            mTitle = intent.getStringExtra(KEY_TITLE)
        // The hasExtra checks keep the empty defaults instead of assigning an absent extra.
        if (intent.hasExtra(KEY_URL))
            mUrl = intent.getStringExtra(KEY_URL)
    }

    override fun initView() {
        findViewById<CommonTitleView>(R.id.titleView).setTitle(mTitle)
        findViewById<CommonTitleView>(R.id.titleView).setOnLeftIconClickListener(View.OnClickListener { goBack(false) })
        // An empty url shows a toast and leaves the page open with nothing loaded.
        if (TextUtils.isEmpty(mUrl))
            showToast(this, "链接无效")
        else
            findViewById<CustomWebView>(R.id.webView).loadUrl(mUrl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key sets RESULT_CANCELED and finishes before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            goBack(false)
        return super.onKeyDown(keyCode, event)
    }

    protected fun goBack(isOK: Boolean) {
        // RESULT_OK only when isOK is true; every call in this class passes false.
        setResult(if (isOK) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The web view stops loading and is detached from its layout before destroy is called; it is
     * looked up once, as the layout no longer holds it after the detach.
     */
    override fun onDestroy() {
        super.onDestroy()
        val webView = findViewById<CustomWebView>(R.id.webView)
        webView.stopLoading()
        findViewById<LinearLayout>(R.id.webViewLayout).removeAllViews()
        webView.destroy()
    }
}
