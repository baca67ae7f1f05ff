/*
 * Pairs the about screen with its presenter. The presenter checks for a new version and can
 * download, stop and install it. The view shows the update dialog and supplies the context and the
 * download listener.
 */
package styd.saas.staff.mvp.contract

import android.content.Context
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.task.DownloadAsyncTask

/**
 * 关于契约协议
 */
interface AboutContract {
    interface View : IBaseView {
        fun showUpdateDialog(tip: String, force: Int)
        val context: Context
        val downloadListener: DownloadAsyncTask.DownloadListener
    }

    interface Presenter : IPresenter<View> {
        fun checkVersionUpdate()
        fun readyToDownload()
        fun stopDownload()
        fun readyToInstall()
    }
}
