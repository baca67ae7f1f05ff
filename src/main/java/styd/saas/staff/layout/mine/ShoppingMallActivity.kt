/*
 * WebViewActivity subclass opened by start() with a title and a URL. onKeyDown consumes Back while
 * the web view has history, and only after that lets the activity handle the key.
 */
package styd.saas.staff.layout.mine

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent

import styd.saas.staff.R
import styd.saas.staff.layout.WebViewActivity
import styd.saas.staff.view.CustomWebView

/**
 * 商城页面; Back steps through the page history first.
 */
class ShoppingMallActivity : WebViewActivity() {

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val webView = findViewById<CustomWebView>(R.id.webView)
        // Returning true marks the key as handled, so the activity is not finished while earlier
        // pages remain.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        fun start(activity: Activity, title: String, url: String) {
            activity.startActivity(Intent(activity, ShoppingMallActivity::class.java)
                    .putExtra("title", title).putExtra("url", url))
        }
    }
}
