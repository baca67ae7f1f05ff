package styd.saas.staff.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : IBaseView> : IPresenter<T> {

    var mRootView: T? = null
        private set

    private val mCompositeDisposable = CompositeDisposable()

    override fun attachView(mRootView: T) {
        this.mRootView = mRootView
    }

    /**
     * Disposes every pending request, so no callback reaches the view afterwards.
     */
    override fun detachView() {
        mRootView = null
        mCompositeDisposable.clear()
    }

    fun checkViewAttached() {
        if (mRootView == null) throw IllegalStateException("Please call IPresenter.attachView(IBaseView) before requesting data")
    }

    fun addSubscription(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    /**
     * True for code 200; otherwise the server message is shown through the view.
     */
    fun dealCode(bean: BaseBean): Boolean {
        if (bean.code == 200) return true
        mRootView?.showError(bean.msg, bean.code)
        return false
    }
}
