/*
 * Forwards the profile requests to RetrofitManager.service: the Qiniu upload token, the avatar,
 * the photo list, adding and deleting photos, and the user info. Each request is composed with
 * SchedulerUtils.ioToMain() before it is returned. Nothing is cached, so each call makes a new
 * request.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.base.BaseBean
import styd.saas.staff.mvp.model.bean.QiNiuKeybBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.model.bean.UserPhotoBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 个人信息数据model
 */
class UserModel {

    // 七牛上传 key 与 token，type 为空间前缀
    fun getToken(num: Int, type: String): Observable<QiNiuKeybBean> {
        // The reply data is a list of key and token pairs, as declared in QiNiuKeybBean.
        return RetrofitManager.service.getQiNiuToken(num, type)
                .compose(SchedulerUtils.ioToMain())
    }

    fun refreshIcon(avatar: String): Observable<BaseBean> {
        return RetrofitManager.service.refreshIcon(avatar)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Although this is a property getter rather than a function, it still builds a new request
     * Observable on every read.
     */
    val photos: Observable<UserPhotoBean>
        get() = RetrofitManager.service.getPhotos()
                .compose(SchedulerUtils.ioToMain())

    /**
     * staff_images is sent as given, so the caller builds the string.
     */
    fun addPhoto(staff_images: String): Observable<BaseBean> {
        return RetrofitManager.service.addPhoto(staff_images)
                .compose(SchedulerUtils.ioToMain())
    }

    fun deletePhoto(staff_images: String): Observable<BaseBean> {
        return RetrofitManager.service.deletePhoto(staff_images)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getUserInfo(): Observable<UserBean> {
        return RetrofitManager.service.getUserInfo()
                .compose(SchedulerUtils.ioToMain())
    }
}
