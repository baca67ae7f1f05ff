/*
 * Pairs the appointment detail screen with its presenter. The presenter takes an id and a class
 * type through initData, loads the details, and pages more applicants. It signs an applicant in or
 * cancels an appointment by id. The view receives the details and applicant list and leaves
 * through goBack.
 */
package styd.saas.staff.mvp.contract

import android.content.Context
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.AppointDetailBean

interface AppointDetailContract {

    interface View : IBaseView {

        fun refreshApplyLv(applys: ArrayList<AppointDetailBean.Data.Apply>)
        fun setData(data: AppointDetailBean.Data?, applys: ArrayList<AppointDetailBean.Data.Apply>)
        fun getContext(): Context

        fun goBack(isOK: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun loadMoreData()
        fun getClassType():Int
        fun getId():Int
        fun requestData()

        /**
         * May return null for an index with no applicant.
         */
        fun getMemberInfo(index: Int): AppointDetailBean.Data.Apply?

        fun signIn(id: Int)

        fun cancelAppoint(id: Int)
        fun initData(id: Int, classType: Int)
    }

}
