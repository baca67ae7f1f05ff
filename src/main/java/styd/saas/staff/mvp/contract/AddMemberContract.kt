/*
 * Pairs the add-member screen with its presenter. The view writes each field through updateDataMap
 * using the keys below, reads choice lists through getSelectorArray and then calls saveData.
 * Results come back as a tip string resource or goBack.
 */
package styd.saas.staff.mvp.contract

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter

/**
 * 添加会员契约
 */
interface AddMemberContract {
    interface View : IBaseView {

        fun showTip(strId: Int)
        fun goBack(isOk: Boolean)
    }

    interface Presenter : IPresenter<View> {
        fun requestData()
        /**
         * Index defaults to 0, so callers can omit it.
         */
        fun updateDataMap(key:String,index:Int = 0,value:String)
        fun getSelectorArray(key: String): ArrayList<String>
        fun saveData()

    }

    /**
     * Keys shared by view and presenter when calling updateDataMap and getSelectorArray.
     */
    companion object {
        val KEY_SEX = "sex"
        val KEY_CLASSIFICATION = "classification"
        val KEY_SALES_ID = "sales_id"
        val KEY_CHANEL_PROPERTY = "channel_property"
        val KEY_MOBILE = "mobile"
        val KEY_NAME = "nickname"
        val KEY_SOURCE_CHANEL = "source_channel"
        val KEY_NOTE = "note"
    }
}
