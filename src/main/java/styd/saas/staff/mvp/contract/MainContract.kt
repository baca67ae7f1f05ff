/*
 * Declares the view and presenter pair for the main screen. The presenter requests shops, the
 * sales of one shop by id, the user and the unread message count. It also runs the app update
 * steps, from the version check through starting or stopping a download to installing. The view
 * receives each result on its own callback, and it supplies the download listener and the Context
 * that those steps use.
 */
package styd.saas.staff.mvp.contract

import android.content.Context

import java.util.ArrayList

import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.MsgBean
import styd.saas.staff.mvp.model.bean.SaleBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.task.DownloadAsyncTask

/**
 * 主页Contract
 */
interface MainContract {

    interface View : IBaseView {

        fun shopsResult(shops: ArrayList<ShopBean.Data.Shop>)

        fun salesResult(sales: ArrayList<SaleBean.Data.Sale>)

        fun userResult(user: UserBean)

        fun msgCount(msgBean: MsgBean)

        fun showUpdateDialog(tip: String, force: Int)

        fun noUpdate()

        /**
         * 用于开启异步下载任务，回调信息
         */
        val downloadListener: DownloadAsyncTask.DownloadListener

        val context: Context
    }

    interface Presenter : IPresenter<View> {
        fun requestShops()

        fun requestSales(shopId:Long)

        fun requestUser()

        fun getMsgCount()

        fun checkVersionUpdate()

        // 准备下载软件
        fun readyToDownload()

        // 停止下载
        fun stopDownload()

        // 准备安装
        fun readyToInstall()
    }
}
