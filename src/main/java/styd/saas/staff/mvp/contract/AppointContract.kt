/*
 * Pairs the appointment list with its presenter. The presenter loads, and loads more, entries for
 * a given date. It opens the detail screen for a list index from a fragment, with a request code.
 */
package styd.saas.staff.mvp.contract

import android.support.v4.app.Fragment
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.AppointBean
import java.util.Date

/**
 * 预约表
 */
interface AppointContract {
    interface View : IBaseView {
        fun setData(data: ArrayList<AppointBean.Data>)

    }

    interface Presenter : IPresenter<View> {
        fun requestData(date: Date)
        fun loadMoreData(date: Date)
        fun openDetailActivity(fragment: Fragment, index: Int, requestCode: Int)
    }
}
