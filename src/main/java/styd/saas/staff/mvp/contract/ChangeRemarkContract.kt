/*
 * Declares the pair for editing a remark text: initData seeds an id and the current value,
 * saveRemark submits it, and goBack reports the outcome.
 */
package styd.saas.staff.mvp.contract

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter

interface ChangeRemarkContract {
    interface View : IBaseView {
        fun goBack(isOK: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun initData(id: String, value: String)

        fun getRemark(): String

        fun saveRemark(value: String)
    }
}
