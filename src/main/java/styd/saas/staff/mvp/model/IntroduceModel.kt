/*
 * Sends the given introduction text unchanged through editUserIntroduce and returns its BaseBean
 * Observable after compose(SchedulerUtils.ioToMain()).
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.base.BaseBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 修改我的个人简介数据model
 */
class IntroduceModel {

    fun editIntroduce(content: String):Observable<BaseBean>{
        return RetrofitManager.service.editUserIntroduce(content)
                .compose(SchedulerUtils.ioToMain())
    }
}
