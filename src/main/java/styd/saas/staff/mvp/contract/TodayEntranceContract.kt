/*
 * Declares the pair for today's entrance records. Like the gate record contract, it loads shops,
 * sets a shop, fetches records with paging and passes back the filter condition. The presenter
 * here also holds a start and an end time, which setTime and getTime read and write by TimeType.
 */
package styd.saas.staff.mvp.contract

import android.content.Context

import java.util.ArrayList
import java.util.Date

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.EntranceBean
import styd.saas.staff.mvp.model.bean.ShopBean

interface TodayEntranceContract {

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
        fun onShopsResult(shops: ArrayList<ShopBean.Data.Shop>,shopId: Long)

        fun getContext(): Context
    }

    /**
     * 时间分类
     */
    enum class TimeType { START, END }

    interface Presenter : IPresenter<View> {

        /**
         * type selects which bound is written, so START and END are kept apart and set separately.
         */
        fun setTime(type: TimeType, date: Date)

        fun getTime(type: TimeType): Date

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
         * 加载更多
         */
        fun loadMoreData()
    }
}
