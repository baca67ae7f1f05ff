/*
 * Connects the user screen's view to UserModel for six calls: upload token, avatar update, photo
 * list, photo add, photo delete and user info. Each method first checks that the view is attached.
 * Every method except requestUser shows loading, subscribes, then hides loading and passes the
 * response bean to the matching view callback. On an error, the handler shows the message and code
 * that ExceptionHandle produces. Each disposable is passed to addSubscription.
 */
package styd.saas.staff.mvp.presenter

import io.reactivex.functions.Consumer

import styd.saas.staff.base.BaseBean
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.UserContract
import styd.saas.staff.mvp.model.UserModel
import styd.saas.staff.mvp.model.bean.QiNiuKeybBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.model.bean.UserPhotoBean
import styd.saas.staff.net.exception.ExceptionHandle

class UserPresenter : BasePresenter<UserContract.View>(), UserContract.Presenter {


    private val mModel: UserModel by lazy { UserModel() }


    /**
     * code is not sent to getToken; it comes back unchanged in onTokenResult next to the token
     * bean, so the caller can match the result to its request.
     */
    override fun requestToken(num: Int, code: Int, type: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.getToken(num, type)
                .subscribe(Consumer { t: QiNiuKeybBean ->
                    mRootView?.apply {
                        hideLoading()
                        // The bean is passed on whatever its response code is.
                        onTokenResult(t, code)
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)

    }

    override fun refreshIcon(avatar: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.refreshIcon(avatar)
                .subscribe(Consumer { t: BaseBean ->
                    mRootView?.apply {
                        hideLoading()
                        onRefreshIcon(t)
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)

    }

    override fun getPhotos() {
        checkViewAttached()
        mRootView?.showLoading()
        // photos is read as a property of the model to get the request, with no arguments.
        val disposable = mModel.photos
                .subscribe(Consumer { t: UserPhotoBean ->
                    mRootView?.apply {
                        hideLoading()
                        onPhotoResult(t)
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)
    }


    override fun addPhoto(staff_images: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.addPhoto(staff_images)
                .subscribe(Consumer { t: BaseBean ->
                    mRootView?.apply {
                        // Only this handler passes the response to dealCode, and it does so before
                        // loading is hidden and before onPhotoAdded runs.
                        dealCode(t)
                        hideLoading()
                        onPhotoAdded(t)
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)

    }


    /**
     * position is not sent to the model; onPhotoDeleted receives it unchanged along with the
     * response.
     */
    override fun deletePhoto(staff_images: String, position: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mModel.deletePhoto(staff_images)
                .subscribe(Consumer { t: BaseBean ->
                    mRootView?.apply {
                        hideLoading()
                        // As with the other handlers, the response is passed on without checking
                        // its code here.
                        onPhotoDeleted(t, position)
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)
    }


    /**
     * Neither showLoading nor hideLoading is called here, so the user info loads without a loading
     * indicator. Errors are still shown.
     */
    override fun requestUser() {
        checkViewAttached()
        val disposable = mModel.getUserInfo()
                .subscribe(Consumer { t: UserBean ->
                    mRootView?.onUserResult(t)
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)
    }

}
