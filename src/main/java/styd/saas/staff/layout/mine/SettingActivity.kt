/*
 * Settings screen backed by SettingPresenter. initView wires the title back icon and the about and
 * logout rows, then shows the user cached in preferences. start() asks the presenter for fresh
 * data, which comes back through userResult. Logging out clears the stored token, opens the login
 * screen and finishes with RESULT_OK. Loading state from the presenter goes to the inherited
 * loading dialog, and errors go to a single toast that each new error replaces.
 */
package styd.saas.staff.layout.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.layout.LoginActivity
import styd.saas.staff.mvp.contract.SettingContract
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.presenter.SettingPresenter
import styd.saas.staff.showToast
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.CommonTitleView

/**
 * 设置: the user, about, and log out (RESULT_OK tells MineFragment to close the main screen).
 */
class SettingActivity : BaseActivity(), SettingContract.View, View.OnClickListener {

    private val mPresenter: SettingPresenter by lazy { SettingPresenter() }
    private var mToast: Toast? = null
    /**
     * This is a var so that logout can clear it; the other preference values here are only read.
     */
    private var mToken: String by Preference("token", "")
    private val mUid: Long by Preference("uid", 0L)
    private val mStaffId: Long by Preference("staff_id", 0L)
    /**
     * The default has null data, so userResult shows nothing until a stored or fetched user
     * exists.
     */
    private val mUser: UserBean by Preference("user", UserBean(200, "", null, ""))

    init {
        // The presenter is attached at construction and detached in onDestroy, so its callbacks
        // can reach this activity for the whole life of the activity.
        mPresenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_setting

    override fun initView() {
        findViewById<CommonTitleView>(R.id.titleView).setOnLeftIconClickListener(this)
        findViewById<View>(R.id.tv_about).setOnClickListener(this)
        findViewById<View>(R.id.tv_logout).setOnClickListener(this)
        // The stored user shows at once; the request refreshes it
        userResult(mUser)
    }

    override fun start() {
        mPresenter.requestUser()
    }

    override fun userResult(user: UserBean) {
        // Returns early when the reply has no user_info, which leaves the current texts in place.
        val info = user.data?.user_info ?: return
        findViewById<TextView>(R.id.tv_name).text = info.nickname
        findViewById<TextView>(R.id.tv_mobile).text = info.mobile
        Glide.with(this).load(info.avatar_url)
                .apply(RequestOptions().placeholder(R.mipmap.ic_member_icon_default))
                .into(findViewById<ImageView>(R.id.iv_icon))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.left_image -> finish()
            R.id.tv_about -> startActivity(Intent(this, AboutActivity::class.java))
            R.id.tv_logout -> logout()
        }
    }

    private fun logout() {
        // The token is cleared before the login screen starts, so RetrofitManager no longer
        // attaches the old token to requests.
        mToken = ""
        LoginActivity.start(this, mUid, mStaffId)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoading() {
        mLoadingDialog?.show()
    }

    override fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    override fun showError(msg: String, errCode: Int) {
        hideLoading()
        // Cancelling the previous toast stops rapid errors from queueing up one after another.
        mToast?.cancel()
        mToast = showToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
