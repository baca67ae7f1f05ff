/*
 * Fetches sales line data, sales gauge data and a shop mall config; each request is forwarded to
 * RetrofitManager.service and composed with SchedulerUtils.ioToMain(). The only state is the
 * public, mutable shopMallUrl, which callers manage themselves.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.mvp.model.bean.DmallBean
import styd.saas.staff.mvp.model.bean.MineSaleGauge
import styd.saas.staff.mvp.model.bean.MineSaleLineBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 我的页面数据model
 */
class MineModel {

    /**
     * Held only in this instance and starts empty. getShopMallConfig never assigns it.
     */
    var shopMallUrl: String = ""

    fun getMineSaleLine(): Observable<MineSaleLineBean> {
        return RetrofitManager.service.getMineSaleLine()
                .compose(SchedulerUtils.ioToMain())
    }

    fun getMineSaleGauge(): Observable<MineSaleGauge> {
        return RetrofitManager.service.getMineSaleGauge()
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * brandId is required and type defaults to 1; both reach the service unchanged.
     */
    fun getShopMallConfig(brandId: Long, type:Int = 1):Observable<DmallBean>{
        return RetrofitManager.service.getShopMallConfig(brandId,type)
                .compose(SchedulerUtils.ioToMain())
    }
}
