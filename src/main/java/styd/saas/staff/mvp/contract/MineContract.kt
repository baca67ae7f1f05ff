package styd.saas.staff.mvp.contract

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.MineSaleGauge
import styd.saas.staff.mvp.model.bean.MineSaleLineBean

/**
 * Declares the pair for the personal sales page. requestGauge feeds the round chart of the current
 * month, requestLineChart feeds the recent-trend line chart, and getDmallConfig ends in
 * onShowShopMallView. Unlike the other contracts, this one is a class, but it only nests
 * interfaces.
 */
class MineContract {
    interface View : IBaseView {
        /**
         * @param data 当月销售业绩，合同和折算业绩
         */
        fun onRoundChartData(data: MineSaleGauge)

        /**
         * @param data 近期业绩变化
         */
        fun onLineChartData(data: MineSaleLineBean)

        /**
         * @param show 是否显示商城
         */
        fun onShowShopMallView(show: Boolean)

    }

    interface Presenter : IPresenter<View> {

        // 获取销售业绩，合同和折算业绩
        fun requestGauge()

        //获取近期业绩变化
        fun requestLineChart()

        /**
         * 获取是否申请直播配置
         */
        fun getDmallConfig()
    }
}
