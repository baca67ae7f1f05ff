/*
 * Gathers five requests: user info, version info, shops, sales and message count. Each one
 * forwards to RetrofitManager.service and composes SchedulerUtils.ioToMain(). Only getSaleList
 * takes an argument, and no state is kept, so the calls can run in any order or side by side.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.mvp.model.bean.MsgBean
import styd.saas.staff.mvp.model.bean.SaleBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.model.bean.VersionBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 主页数据model
 */
class MainModel {

    fun getUserInfo(): Observable<UserBean> {
        return RetrofitManager.service.getUserInfo()
                .compose(SchedulerUtils.ioToMain())
    }

    fun getVersionInfo(): Observable<VersionBean> {
        return RetrofitManager.service.getVersionInfo()
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Makes the same service call as EntranceModel.getShopList, so both get a ShopBean from one
     * request.
     */
    fun getShopList(): Observable<ShopBean> {
        return RetrofitManager.service.getShopList()
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Omitting shopId sends 0L.
     */
    fun getSaleList(shopId: Long = 0): Observable<SaleBean> {
        return RetrofitManager.service.getSaleList(shopId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getMsgCount(): Observable<MsgBean> {
        return RetrofitManager.service.getMsgCount()
                .compose(SchedulerUtils.ioToMain())
    }
}
