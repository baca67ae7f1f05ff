/*
 * Declares the pair for editing the introduction text: editIntroduce sends the signature and the
 * view receives the plain BaseBean reply through onRefreshResult.
 */
package styd.saas.staff.mvp.contract

import styd.saas.staff.base.BaseBean
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter

/**
 * 简介Contract
 */
interface IntroduceContract {
    interface View : IBaseView {

        fun onRefreshResult(data: BaseBean)
    }

    interface Presenter : IPresenter<View> {
        fun editIntroduce(signature: String)
    }
}
