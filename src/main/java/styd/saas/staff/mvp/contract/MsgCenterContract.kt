/*
 * Declares the view and presenter pair for the message centre. The presenter loads the shop list,
 * takes a chosen shop, fetches notice records with paging and marks all messages read. Each result
 * comes back on its own view callback, and getContext gives the presenter an Android Context
 * through the view.
 */
package styd.saas.staff.mvp.contract

import android.content.Context

import java.util.ArrayList

import styd.saas.staff.base.BaseBean
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.NoticeBean
import styd.saas.staff.mvp.model.bean.ShopBean

/**
 * 消息中心Contract
 */
interface MsgCenterContract {
    interface View : IBaseView {

        /**
         * @param records 返回值
         */
        fun onNoticeResult(records: ArrayList<NoticeBean.Data.NoticeRecord>)

        /**
         * 将已读消息回调
         */
        fun onMsgRead(data: BaseBean)

        /**
         * @param shops 门店列表
         * @param shopId 默认展示的门店
         */
        fun onShopsResult(shops: ArrayList<ShopBean.Data.Shop>,shopId: Long)

        fun getContext(): Context
    }

    interface Presenter : IPresenter<View> {

        //将所有消息设置为已读
        fun getMsgRead()

        //请求消息列表
        fun requestData()

        /**
         * 加载更多数据
         */
        fun loadMoreData()

        /**
         * 门店列表
         */
        fun requestShops()

        /**
         * 设置门店
         */
        fun setTargetShop(shopId: Long)
    }
}
