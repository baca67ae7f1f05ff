/*
 * Shows a two-second fade-in splash, then sends the user to the main or login screen depending on
 * whether a stored token exists and can be refreshed. The permission dialog comes first; when it
 * finishes or is closed, its callback starts the fade and, if a token is stored, asks
 * LoginPresenter for a refresh. The fade's end listener, loginResult and showError each decide
 * where to go, using the two flags to learn whether the other event has already happened. The
 * presenter is attached at construction and detached in onDestroy.
 */
package styd.saas.staff.layout

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.RelativeLayout

import com.orhanobut.logger.Logger

import me.weyye.hipermission.HiPermission
import me.weyye.hipermission.PermissionCallback
import me.weyye.hipermission.PermissionItem

import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.LoginContract
import styd.saas.staff.mvp.model.bean.LoginBean
import styd.saas.staff.mvp.presenter.LoginPresenter
import styd.saas.staff.utils.Preference

class SplashActivity : BaseActivity(), LoginContract.View {
    /**
     * Lazy, but the init block reads it first, so the presenter is created as soon as the activity
     * is.
     */
    private val mPresenter: LoginPresenter by lazy { LoginPresenter() }
    private var alphaAnimation: AlphaAnimation? = null
    /**
     * Read and written through Preference under the key "token"; an empty value means no stored
     * session, and loginResult overwrites it with the refreshed token.
     */
    var mToken: String by Preference("token", "")
    /**
     * This flag and the next record the two events that gate navigation to the main screen;
     * whichever side finishes second calls toMain.
     */
    var mIsAnimFinished: Boolean = false
    var mIsTokenRefresh: Boolean = false

    override fun layoutId() = R.layout.activity_splash

    /**
     * Attaching here, before any lifecycle call, means presenter results always reach this
     * instance until onDestroy detaches it.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun initView() {
        // The fade goes from half to full alpha over 2000 ms; it is only built here and is started
        // by the permission callback.
        alphaAnimation = AlphaAnimation(0.5f, 1.0f).apply {
            duration = 2000
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {

                }

                // Navigation waits for both the animation and the refresh. With no stored token
                // this goes to login; with one, the refresh's answer navigates once it comes.
                override fun onAnimationEnd(animation: Animation?) {
                    mIsAnimFinished = true
                    if (mIsTokenRefresh)
                        toMain()
                    else if (TextUtils.isEmpty(mToken))
                        toLogin()
                }

                override fun onAnimationStart(animation: Animation?) {

                }
            })
        }
        // Runs after the animation is built because onFinish passes alphaAnimation to
        // startAnimation.
        checkPermission()
    }

    /**
     * 跳转至主界面
     */
    private fun toMain() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        // Finishing removes the splash, so pressing back on the next screen does not return here.
        finish()
    }

    /**
     * 跳转至登录界面
     */
    private fun toLogin() {
        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
        finish()
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun loginResult(loginBean: LoginBean) {
        mToken = loginBean.data.token
        mIsTokenRefresh = true
        if (mIsAnimFinished)
            toMain()
    }

    /**
     * Navigates at once without waiting for the fade: with a stored token "abc" and a failed
     * refresh, the user still goes to the main screen with the old token.
     */
    override fun showError(msg: String, errCode: Int) {
        if (TextUtils.isEmpty(mToken))
            toLogin()
        else
            toMain()
    }

    private fun checkPermission() {
        // Four entries; the read and write storage permissions share one label and icon.
        val allPermissions = mutableListOf<PermissionItem>()
        allPermissions.apply {
            add(PermissionItem(Manifest.permission.READ_PHONE_STATE, getString(R.string.permission_phone_state), R.drawable.permission_ic_phone))
            add(PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_storage), R.drawable.permission_ic_storage))
            add(PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.permission_storage), R.drawable.permission_ic_storage))
            add(PermissionItem(Manifest.permission.CALL_PHONE, getString(R.string.permission_call_phone), R.drawable.permission_ic_phone))
        }

        HiPermission.create(this)
                .msg(getString(R.string.open_permission_to_use))
                .permissions(allPermissions)
                .style(R.style.PermissionDefaultBlueStyle)
                .animStyle(R.style.PermissionAnimScale)
                .checkMutiPermission(object : PermissionCallback {

                    // Closing the dialog goes on as finishing it does, so the splash still leaves.
                    override fun onClose() {
                        Logger.e("permission_onClose")
                        onFinish()
                    }

                    override fun onFinish() {
                        // The fade and the refresh start together, so either may complete first;
                        // with no token only the fade runs and its end leads to login.
                        findViewById<RelativeLayout>(R.id.layout_container).startAnimation(alphaAnimation)
                        if (!TextUtils.isEmpty(mToken))
                            mPresenter.requestLogin("refresh_token", mToken)
                    }

                    // Denial and grant are only logged; navigation does not depend on which
                    // permissions were granted.
                    override fun onDeny(permission: String, position: Int) {
                        Logger.e("permission_onDeny")
                    }

                    override fun onGuarantee(permission: String, position: Int) {
                        Logger.e("permission_onGuarantee")
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
