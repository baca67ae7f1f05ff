/*
 * Loads the current user's info for a settings screen from a lazily created UserModel. A loading
 * indicator shows until the result arrives and the view gets userResult, or the error goes to
 * showError.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.SettingContract
import styd.saas.staff.mvp.model.UserModel
import styd.saas.staff.net.exception.ExceptionHandle

class SettingPresenter : BasePresenter<SettingContract.View>(), SettingContract.Presenter {

    private val mModel: UserModel by lazy {
        UserModel()

    }

    override fun requestUser() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.getUserInfo().subscribe({
            mRootView?.apply {

                // Loading is hidden before the result is delivered; on failure it is likewise
                // hidden before the error is shown.
                hideLoading()
                userResult(it)
            }
        }, {
            mRootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
            }
        })
        addSubscription(disposable)
    }

}
