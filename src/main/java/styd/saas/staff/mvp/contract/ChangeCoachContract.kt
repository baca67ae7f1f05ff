/*
 * Declares the view and presenter pair for choosing a class coach: the presenter loads by id,
 * gives the view the current coach name, tracks a selected list index and reports the save through
 * goBack.
 */
package styd.saas.staff.mvp.contract

import android.content.Context

import java.util.ArrayList

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter

interface ChangeCoachContract {
    interface View : IBaseView {
        fun setData(currentCoach: String)

        fun goBack(isOK: Boolean)

        val context: Context
    }

    interface Presenter : IPresenter<View> {
        fun getCoachList() : ArrayList<String>

        fun requestData(id: Int)

        fun saveClassCoach()

        fun setClassCoach(index: Int, value: String) : String

        fun getSelectIndex() : Int
    }
}
