/*
 * Supplies the shop list and a paged, time-bounded entrance query, both forwarded to
 * RetrofitManager.service with compose(SchedulerUtils.ioToMain()).
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.mvp.model.bean.EntranceBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 出入口数据model
 */
class EntranceModel {

    fun getShopList(): Observable<ShopBean> = RetrofitManager.service.getShopList()
            .compose(SchedulerUtils.ioToMain())

    /**
     * timeFrom and timeTo come after defaulted parameters, so getEntranceRecords(timeFrom = a,
     * timeTo = b) sends page 1, size 10, shopId 0.
     */
    fun getEntranceRecords(page: Int = 1, size: Int = 10, shopId: Long = 0, timeFrom: String, timeTo: String): Observable<EntranceBean> {
        return RetrofitManager.service.getEntranceList(page, size, shopId, timeFrom, timeTo)
                .compose(SchedulerUtils.ioToMain())
    }
}
