/*
 * Declares the view and presenter pair for the staff profile. The presenter loads the user and the
 * photo wall, changes the avatar, requests a Qiniu upload token, and adds or deletes photos. Each
 * action answers on its own view callback. deletePhoto and onPhotoDeleted both carry a position,
 * so the result can be tied to one photo.
 */
package styd.saas.staff.mvp.contract

import styd.saas.staff.base.BaseBean
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.QiNiuKeybBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.model.bean.UserPhotoBean

interface UserContract {
    interface View : IBaseView {

        fun onUserResult(user: UserBean)

        fun onPhotoResult(photos: UserPhotoBean)

        /**
         * 将头像修改结果回调给界面
         */
        fun onRefreshIcon(data: BaseBean)

        /**
         * 获取七牛token回调
         */
        fun onTokenResult(qiniuToken: QiNiuKeybBean, code: Int)

        /**
         * 用于刷新照片墙
         */
        fun onPhotoAdded(data: BaseBean)

        /**
         * 用于刷新照片墙
         */
        fun onPhotoDeleted(data: BaseBean, position: Int)
    }

    interface Presenter : IPresenter<View> {
        fun requestUser()

        fun getPhotos()

        /**
         * 更换头像
         */
        fun refreshIcon(avatar: String)

        /**
         * An Int code is passed here, and onTokenResult also carries an Int code alongside the
         * token.
         */
        fun requestToken(num:Int, code: Int, type:String)

        fun addPhoto(staff_images: String)

        fun deletePhoto(staff_images: String, position: Int)
    }
}
