/*
 * Sends an edited signature through IntroduceModel, with loading shown while the request runs. On
 * success the server message is shown and the whole response is passed to onRefreshResult.
 * Failures go to showError with ExceptionHandle's message and code.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.IntroduceContract
import styd.saas.staff.mvp.model.IntroduceModel
import styd.saas.staff.net.exception.ExceptionHandle

class IntroducePresenter : BasePresenter<IntroduceContract.View>(), IntroduceContract.Presenter {

    private val mModel by lazy {
        IntroduceModel()
    }

    override fun editIntroduce(signature: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.editIntroduce(signature).subscribe({
            mRootView?.apply {
                hideLoading()
                showError(it.msg, 0)
                // No code check here: the view gets the response even when the code is not a
                // success code.
                onRefreshResult(it)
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
