/*
 * A WebView subclass that turns on JavaScript, DOM storage and wide-viewport layout and exposes
 * page start and finish as replaceable lambdas. Http and https links are kept inside the view and
 * reloaded with an is_from_app=1 query flag. The cache mode is set per kind of navigation: no
 * cache for followed links and reload, cache first for going back. onDestroy tears the view down
 * and removes it from its parent.
 */
package styd.saas.staff.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

@SuppressLint("SetJavaScriptEnabled")
class CustomWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    companion object {
        val JAVA_INTERFACE = "javaInterface"
    }

    /**
     * The defaults are no-ops, so the client can call them without null checks.
     */
    var onPageStarted: () -> Unit = {}
    var onPageFinished: () -> Unit = {}
    /**
     * The property setter already compiles to setOnPageFinished, so this function takes another
     * JVM name to avoid the clash.
     */
    @JvmName("setOnPageFinishedListener") fun setOnPageFinished(f: () -> Unit) { onPageFinished = f }

    init {
        settings.apply {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setSupportZoom(false)
            useWideViewPort = true
            loadWithOverviewMode = true
            displayZoomControls = false
            loadsImagesAutomatically = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            domStorageEnabled = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            javaScriptCanOpenWindowsAutomatically = true
        }
        // Each page event runs the base handling first and then the matching lambda.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@CustomWebView.onPageFinished()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@CustomWebView.onPageStarted()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Every intercepted link turns caching off, and the setting persists for later
                // loads until goBack or reload changes it.
                settings.cacheMode = WebSettings.LOAD_NO_CACHE
                if (url != null) {
                    if (!TextUtils.isEmpty(url)) {
                        // Non-http schemes and URLs without a scheme go to the default handling.
                        if (Uri.parse(url).scheme != null) {
                            val urlScheme: String = Uri.parse(url).scheme.trim()
                            if (urlScheme.equals("http", ignoreCase = true) || urlScheme.equals("https", ignoreCase = true)) {
                                // 判断是否已带有is_from_app参数
                                val isIncludeParams = url.contains("is_from_app=1");
                                // A path "/b" becomes "/b?is_from_app=1", "/b?x=1" becomes
                                // "/b?x=1&is_from_app=1", and "/b#/c" becomes "/b?is_from_app=1#/c".
                                // URLs that already contain the flag load unchanged.
                                loadUrl(if (isIncludeParams) url else Uri.parse(url).buildUpon().appendQueryParameter("is_from_app", "1").build().toString())
                                // 返回true时由当前WebView加载，不会跳到外部浏览器
                                return true;
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        webChromeClient = WebChromeClient()
    }

    override fun goBack() {
        settings.apply {
            // 返回时优先使用缓存
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        super.goBack()
    }

    fun onDestroy() {
        // The view stops loading and clears its history and cache, then leaves its parent before
        // destroy is called.
        stopLoading()
        clearHistory()
        clearCache(true)
        (parent as ViewGroup).removeView(this)
        destroy()
    }

    override fun reload() {
        settings.apply {
            // Reloading bypasses the cache, so the page is fetched again.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        super.reload()
    }
}
