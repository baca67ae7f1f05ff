/*
 * Declares the settings pair: requestUser fetches the current user, and the view receives it
 * through userResult.
 */
package styd.saas.staff.mvp.contract

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.UserBean

interface SettingContract {
    interface View : IBaseView {

        fun userResult(user: UserBean)
    }

    interface Presenter : IPresenter<View> {
        fun requestUser()
    }
}
