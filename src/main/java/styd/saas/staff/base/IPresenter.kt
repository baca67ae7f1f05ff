/*
 * Presenter lifecycle: attach a view, then detach it later.
 */
package styd.saas.staff.base

interface IPresenter<in V : IBaseView> {
    fun attachView(mRootView: V)

    fun detachView()
}
