/*
 * Wraps appointment and class-schedule requests: each method passes its arguments unchanged to
 * RetrofitManager.service and returns that Observable after compose(SchedulerUtils.ioToMain()).
 * The class holds no fields, so calls share no state and need no order. Subscribing and disposing
 * are left to the caller.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.mvp.model.bean.AppointBean
import styd.saas.staff.mvp.model.bean.AppointDetailBean
import styd.saas.staff.mvp.model.bean.CoachBean
import styd.saas.staff.mvp.model.bean.CommonBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

class AppointModel {

    /**
     * Only date is required; callers that omit the rest send memberId "0", shopId "0" and type 0.
     */
    fun getAppointList(date: String, memberId: String = "0", shopId: String = "0", type: Int = 0): Observable<AppointBean> {
        return RetrofitManager.service.getAppointList(date, memberId, shopId, type)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getClassDetail(id: Int): Observable<AppointDetailBean> {
        return RetrofitManager.service.getClassDetail(id)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getCoachList(id:String):Observable<CoachBean>{
        return RetrofitManager.service.getCoachList(id)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Forwards to the service's setTargetCoach, so the service method name differs from this one.
     */
    fun saveTargetCoach(id: String, coachId: String): Observable<CommonBean> {
        return RetrofitManager.service.setTargetCoach(id, coachId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun signIn(orderId:String):Observable<CommonBean>{
        return RetrofitManager.service.signIn(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

    fun cancelAppoint(orderId:String):Observable<CommonBean>{
        return RetrofitManager.service.cancelAppoint(orderId)
                .compose(SchedulerUtils.ioToMain())
    }

}
