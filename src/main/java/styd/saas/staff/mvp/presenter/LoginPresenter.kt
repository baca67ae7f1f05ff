/*
 * Signs a staff member in either with mobile and password or with a refresh token, and reports the
 * outcome to the attached view. Both paths switch the base url first in debug builds, show
 * loading, and then route either the server's response or a thrown error to the view. A successful
 * password login also moves the push alias from the previously saved uid and staff id to the new
 * ones. The saved pair is shared between setData and setUmAlias, so whichever ran last decides
 * which alias is deleted next.
 */
package styd.saas.staff.mvp.presenter

import com.orhanobut.logger.Logger
import com.umeng.message.PushAgent
import com.umeng.message.UTrack

import io.reactivex.functions.Consumer

import styd.saas.staff.MyApplication
import styd.saas.staff.api.UriConstants
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.LoginContract
import styd.saas.staff.mvp.model.LoginModel
import styd.saas.staff.net.exception.ExceptionHandle
import styd.saas.staff.utils.Constants
import styd.saas.staff.utils.Preference

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {
    private val mLoginModel by lazy { LoginModel() }
    /**
     * Both ids are Preference-backed values that default to 0, and 0 is what setUmAlias treats as
     * "no earlier alias".
     */
    private var mUid by Preference("uid", 0L)
    private var mStaffId by Preference("staff_id", 0L)

    override fun setData(uid: Long, staffId: Long) {
        mUid = uid
        mStaffId = staffId
    }

    override fun requestLogin(grant_type: String, mobile: String, password: String) {
        checkViewAttached()
        // Runs before the model call, so the request starts only after UriConstants has been
        // refreshed.
        updateBaseUrl()
        mRootView?.showLoading()
        addSubscription(mLoginModel.requestLogin(grant_type, mobile, password)
                .subscribe(Consumer {
                    mRootView?.apply {
                        hideLoading()
                        // A response counts as success only when code is 200; any other code is
                        // shown with the server's own message and code.
                        if (it.code == 200) {
                            loginResult(it)
                            // The response's data.id becomes the staff id and data.uid the uid,
                            // matching the parameter order of setUmAlias.
                            setUmAlias(it.data.id, it.data.uid)
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                    }
                })
        )
    }

    /**
     * The refresh-token login reports the result the same way but never calls setUmAlias, so the
     * saved ids and push alias stay as they were.
     */
    fun requestLogin(grant_type: String, refresh_token: String) {
        checkViewAttached()
        updateBaseUrl()
        mRootView?.showLoading()
        addSubscription(mLoginModel.requestLoginByToken(grant_type, refresh_token)
                .subscribe(Consumer {
                    mRootView?.apply {
                        hideLoading()
                        if (it.code == 200) {
                            loginResult(it)
                        } else {
                            showError(it.msg, it.code)
                        }
                    }
                }, Consumer {
                    mRootView?.apply {
                        hideLoading()
                        showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                    }
                })
        )
    }

    // Replaces the previously stored push alias with the one for the new staff login
    private fun setUmAlias(staffId: Long, uid: Long) {
        // Deletion runs only if a positive id was saved. For example, with uid 5 and staff id 9
        // saved, "STYD_STAFF_5_9" of type "STYD_STAFF" is deleted.
        if (mUid > 0 || mStaffId > 0) {
            PushAgent
                    .getInstance(MyApplication.context)
                    .deleteAlias("STYD_STAFF_${mUid}_$mStaffId", "STYD_STAFF", UTrack.ICallBack { isSuccess, message ->
                        Logger.i("del um alias : $isSuccess , $message")
                    })
        }
        // The new ids are saved before the alias is added, so the next login deletes this alias.
        // The delete and add callbacks only log their results.
        mStaffId = staffId
        mUid = uid
        PushAgent
                .getInstance(MyApplication.context)
                .addAlias("STYD_STAFF_${uid}_$staffId", "STYD_STAFF", UTrack.ICallBack { isSuccess, message ->
                    Logger.i("set um alias : $isSuccess , $message")
                })
    }

    // In debug builds the base url comes from the stored preference
    private fun updateBaseUrl() {
        if (Constants.IS_DEBUG) {
            // Reads "base_url" and falls back to the current BASE_URL when nothing is saved, in
            // which case the value stays the same.
            val baseUrl by Preference("base_url", UriConstants.BASE_URL)
            UriConstants.BASE_URL = baseUrl
            UriConstants.update()
        }
    }
}
