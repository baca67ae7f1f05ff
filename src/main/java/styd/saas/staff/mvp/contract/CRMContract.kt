package styd.saas.staff.mvp.contract

import java.util.ArrayList

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.CRMBean

/**
 * Contract for the CRM member list screen. Filters and the search keyword go in through the
 * presenter, and pages of members come back through setData.
 */
interface CRMContract {

    interface View : IBaseView {
        /**
         * @param memberList 数据
         */
        fun setData(memberList: ArrayList<CRMBean.Data.Member>)
    }

    interface Presenter : IPresenter<View> {

        /**
         * 设置默认筛选条件
         */
        fun updateFilterData(queryType: QueryType, data: ArrayList<FilterData>)


        /**
         * 搜索关键字
         * @param value 关键字；若空字符串则为重置
         */
        fun updateSearchKeyword(value: String)

        /**
         * 删除筛选条件或关键字
         * @param key 条件的key
         */
        fun deleteFilter(isLast: Boolean, key: String)

        /**
         * 更新数据
         */
        fun requestData()

        /**
         * 加载更多
         */
        fun loadMore()

        /**
         * 销毁
         */
        fun onDestroy()
    }

    /**
     * These keys are plain vals rather than const, so they are not compile-time constants and
     * cannot be used as annotation arguments.
     */
    companion object {
        //默认筛选条件
        val KEY_SHOP_ID = "shop_id" //门店id
        val KEY_SALE_ID = "sales_id" //销售ID
        val KEY_APPLY_MIN = "apply_min"  //申请次数 0为所有，1为1-3次，2为3-5次, 3为5次以上
        val KEY_APPLY_LIMIT = "apply_limit"  //申请次数 大于0为申请次数 -3 -5

        //distributeType  1今日分配 2昨日分配 3本周分配 4上周分配 5本月分配 6上月分配 7自定义
        val KEY_DISTRIBUTE_TYPE = "distribute_type"
        val KEY_DISTRIBUTE_DAYS = "distribute_days"
        val KEY_TYPE = "type" //1私教 2次卡 3月卡 4年卡 5充值
        val KEY_SUB_TYPE = "sub_type" // 当私教时 0为所有(包括没购买过的)，当次卡时：0为\已购买任意次卡/0未购买，当其他时:0表示未购买

        val KEY_BUY_COACH = "buy_coach"  //是否已经购买私教，type=私教 为真   1=否 2 = 是


        val KEY_CARD_FROM_DAYS = "card_from_days"  //到期天数
        val KEY_CARD_TO_DAYS = "card_to_days"  //到期天数
        val KEY_CREATED_DAYS = "created_days"  //创建天数
        val KEY_CONTACT_DAYS = "contact_days"  //联系天数
        val KEY_PROTECT_EXPIRE_DAYS = "protect_expire_days"  //保护期到期天数 0已到期 1未到期

        //安全预警
        val KEY_SAFE_ALERT_DAYS = "safe_alert_days"

        //卡种剩余
        val KEY_CARD_EXPIRE_DAYS = "card_expire_days"

        /**
         * Every field has a default (empty string or zero), so an entry can be built with only
         * some fields named.
         */
        data class FilterData(val key: String = "", val value:Int = 0, val longValue: Long = 0L, val desc: String = "")

        /**
         * Passed to updateFilterData together with the default filter list.
         */
        enum class QueryType { NORMAL, ADDED, PROTECT }
    }

}
