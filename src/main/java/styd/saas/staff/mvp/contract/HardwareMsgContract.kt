/*
 * Declares the view and presenter pair for the gate entry and exit record list. The presenter
 * loads the shop list, takes a chosen shop id, then fetches records and further pages of them. The
 * view receives the shops with a default shop id, each batch of records, and the search condition
 * as a separate callback.
 */
package styd.saas.staff.mvp.contract

import android.content.Context

import java.util.ArrayList

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.EntranceBean
import styd.saas.staff.mvp.model.bean.ShopBean

/**
 * 闸机进出场记录
 */
interface HardwareMsgContract {

    interface View : IBaseView {
        /**
         * @param records 返回值
         */
        fun onEntranceResult(records: ArrayList<EntranceBean.Data.EntranceRecord>)

        /**
         * @param condition 将筛选条件传递到界面
         */
        fun onFilterResult(condition: EntranceBean.Data.SearchCondition)

        /**
         * @param shops 门店列表
         * @param shopId 默认展示的门店
         */
        fun onShopsResult(shops: ArrayList<ShopBean.Data.Shop>, shopId: Long)

        /**
         * Lets the presenter reach an Android Context through the view it is given.
         */
        fun getContext(): Context
    }

    interface Presenter : IPresenter<View> {

        /**
         * 门店列表
         */
        fun requestShops()

        /**
         * 设置门店
         */
        fun setTargetShop(shopId: Long)

        /**
         * 请求数据
         */
        fun requestData()

        /**
         * 加载更多数据
         */
        fun loadMoreData()
    }

}
