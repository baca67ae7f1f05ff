/*
 * Shows statistics in a WebView whose URL StatisticModel builds from the stored token. The page
 * loads in lazyLoad, not in initView. The title's left icon steps back through the web history and
 * is visible only when there is history to go back to. It is rechecked after each page finishes.
 * Page script can call into JsInteraction to open a member's detail screen. onGoBack lets the host
 * route the back key into the web history first.
 */
package styd.saas.staff.layout.statistic

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import kotlinx.android.synthetic.main.fragment_statistic.*
import styd.saas.staff.R
import styd.saas.staff.base.BaseFragment
import styd.saas.staff.layout.crm.MemberDetailActivity
import styd.saas.staff.mvp.model.StatisticModel
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.CommonTitleView
import styd.saas.staff.view.CustomWebView

/**
 * 统计Fragment
 */
@SuppressLint("JavascriptInterface")
class StatisticFragment : BaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_statistic
    override fun onClick(v: View?) {
    }

    private val mStatisticModel: StatisticModel by lazy { StatisticModel() }
    /**
     * Token comes from Preference under the key "token", empty by default.
     */
    private val mToken: String by Preference("token", "")
    private var mTitle: String? = null

    override fun initView() {

        titleView.setOnLeftIconClickListener {
            webView.goBack()
        }
        // The bridge is registered before any page loads, so script on the first page can already
        // reach it.
        webView.addJavascriptInterface(JsInteraction(), CustomWebView.JAVA_INTERFACE)
        webView.setOnPageFinished {
            titleView.setLeftIconVibility(if (webView.canGoBack()) {
                View.VISIBLE
            } else View.INVISIBLE)
        }
    }

    override fun lazyLoad() {
        webView.loadUrl(mStatisticModel.getStatisticUrl(mToken))

    }

    /**
     * onback的处理
     */
    fun onGoBack(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    /**
     * The ?. is needed because the synthetic view lookup can be null once the view is gone.
     */
    override fun onDestroy() {
        webView?.onDestroy()
        super.onDestroy()
    }

    inner class JsInteraction {

        @JavascriptInterface
        fun jsGoAppMemberDetail(isRefresh: Boolean, memberId: String, type: Int) {
            MemberDetailActivity.start(context, memberId, type)
        }
    }

    fun refresh() {
        // Before the view is prepared the WebView cannot be reloaded, so the call does nothing.
        if (isViewPrepare) {
            webView.reload()
        }
    }

    companion object {
        fun getInstance(title: String): StatisticFragment {
            val fragment = StatisticFragment()
            fragment.arguments = Bundle()
            // The title goes into a field; the Bundle is left empty.
            fragment.mTitle = title
            return fragment
        }
    }
}
