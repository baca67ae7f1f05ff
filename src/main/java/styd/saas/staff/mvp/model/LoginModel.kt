/*
 * Offers two login requests, one by mobile and password and one by refresh token, each returning a
 * LoginBean Observable. They differ only in how their threads are set.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import styd.saas.staff.mvp.model.bean.LoginBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 登录数据model
 */
class LoginModel {

    /*
    * 手机号+密码登录
    * */
    fun requestLogin(grant_type: String, mobile: String, password: String): Observable<LoginBean>{
        return RetrofitManager.service.login(grant_type, mobile, password)
                .compose(SchedulerUtils.ioToMain())
    }

    /*
    * 通过refresh_token自动登录
    * */
    fun requestLoginByToken(grant_type: String, refresh_token:String):Observable<LoginBean>{
        // Sets threads inline rather than through SchedulerUtils: work is subscribed and disposed
        // on the io scheduler, and results arrive on the Android main thread.
        return RetrofitManager.service.loginByToken(grant_type, refresh_token)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
