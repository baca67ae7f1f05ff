/*
 * Backs a personal "mine" screen: it asks a lazily created MineModel for sales line-chart data,
 * sales gauge data and a shop mall config, and passes each result to the attached view. Failures
 * go to showError with the message and code from ExceptionHandle. Each subscription is handed to
 * addSubscription. getShopMallUrl returns the url stored on the model by a successful
 * getDmallConfig, so it should be read after that call has delivered.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.MineContract
import styd.saas.staff.mvp.model.MineModel
import styd.saas.staff.net.exception.ExceptionHandle
import styd.saas.staff.utils.Preference

class MinePresenter : BasePresenter<MineContract.View>(), MineContract.Presenter {

    private val mModel: MineModel by lazy {
        MineModel()
    }

    override fun requestLineChart() {
        checkViewAttached()
        val disposable = mModel.getMineSaleLine().subscribe({ bean ->
            mRootView?.onLineChartData(bean)
        }, { e ->
            mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
        })
        addSubscription(disposable)
    }

    override fun requestGauge() {
        checkViewAttached()
        val disposable = mModel.getMineSaleGauge().subscribe({ bean ->
            mRootView?.onRoundChartData(bean)
        }, { e ->
            mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
        })
        addSubscription(disposable)
    }

    override fun getDmallConfig() {
        try {
            checkViewAttached()
            // brandId is read through the Preference delegate under the key "uid", with 0L as the
            // default. It is used as the brand id for the mall config request.
            val brandId by Preference("uid", 0L)
            val disposable = mModel.getShopMallConfig(brandId).subscribe({ bean ->
                mRootView?.apply {
                    // If data is null, nothing happens: the url is not stored and
                    // onShowShopMallView is not called.
                    bean.data?.let {
                        mModel.shopMallUrl = it.url
                        // Only is_show == 1 shows the mall view; any other value hides it.
                        onShowShopMallView(it.is_show == 1)
                    }
                }
            }, { e ->
                mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
            })
            addSubscription(disposable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getShopMallUrl(): String {
        return mModel.shopMallUrl
    }

}
