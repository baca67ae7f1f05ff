/*
 * Declares the pair for editing an occupation text: initData seeds an id and the current value,
 * saveOccupation submits it, and goBack reports the outcome.
 */
package styd.saas.staff.mvp.contract

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter

interface ChangeOccupationContract {
    interface View : IBaseView {
        fun goBack(isOK: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun initData(id: String, value: String)

        fun getOccupation(): String

        fun saveOccupation(value: String)
    }
}
