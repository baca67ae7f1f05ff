/*
 * Wraps the three message-center requests from RetrofitManager.service and composes
 * SchedulerUtils.ioToMain() onto each one before handing the Observable to the caller.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.base.BaseBean
import styd.saas.staff.mvp.model.bean.NoticeBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 消息中心数据model
 */
class MsgCenterModel {

    fun getMsgRecords(page: Int, size: Int, shopId: Long): Observable<NoticeBean> {
        return RetrofitManager.service.getMsgRecords(page, size, shopId)
                .compose(SchedulerUtils.ioToMain())
    }

    // 将所有消息设置为已读
    val msgRead: Observable<BaseBean>
        get() = RetrofitManager.service.msgRead()
                .compose(SchedulerUtils.ioToMain())

    /**
     * This is a getter, so each read builds a new Observable and each subscription sends a new
     * request.
     */
    val shopList: Observable<ShopBean>
        get() = RetrofitManager.service.getShopList()
                .compose(SchedulerUtils.ioToMain())
}
