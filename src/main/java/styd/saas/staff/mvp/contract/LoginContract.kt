package styd.saas.staff.mvp.contract

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.LoginBean

/**
 * 登录Contract
 */
interface LoginContract {
    interface View : IBaseView {

        fun loginResult(loginBean: LoginBean)
    }

    /**
     * requestLogin answers through loginResult. setData takes the uid and staffId that follow a
     * successful login.
     */
    interface Presenter : IPresenter<View> {

        /** 请求登录数据
         * @param grant_type smscode
         * @param mobile 手机号
         * @param password smscode*/
        fun requestLogin(grant_type: String, mobile: String, password: String)

        /**
         * 用户登录成功初始化
         */
        fun setData(uid: Long, staffId: Long)
    }
}
