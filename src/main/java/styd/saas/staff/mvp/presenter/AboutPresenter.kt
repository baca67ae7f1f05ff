/*
 * Drives the version check on the about page. checkVersionUpdate fetches the server version; if
 * its code is higher than the installed versionCode, the view shows an update dialog, and
 * otherwise an already-latest message is shown through showError with code 0. The fetched bean is
 * kept so that readyToDownload can start a DownloadAsyncTask for its url, which reports to the
 * view's downloadListener. stopDownload cancels that task, and readyToInstall installs from the
 * same Constants.APK_NAME path.
 */
package styd.saas.staff.mvp.presenter

import io.reactivex.functions.Consumer

import java.util.Locale

import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.AboutContract
import styd.saas.staff.mvp.model.MainModel
import styd.saas.staff.mvp.model.bean.VersionBean
import styd.saas.staff.mvp.task.DownloadAsyncTask
import styd.saas.staff.net.exception.ExceptionHandle
import styd.saas.staff.readyToInstallApk
import styd.saas.staff.utils.CommonUtil
import styd.saas.staff.utils.Constants

/**
 * Manual version check of the about page: check → update dialog → download → install.
 */
class AboutPresenter : BasePresenter<AboutContract.View>(), AboutContract.Presenter {
    private val mMainModel by lazy { MainModel() }
    private var mVersionBean: VersionBean? = null
    private var mDownloadAsyncTask: DownloadAsyncTask? = null

    override fun checkVersionUpdate() {
        // Throws if no view is attached, before any request starts.
        checkViewAttached()
        mRootView?.showLoading()
        addSubscription(mMainModel.getVersionInfo().subscribe(Consumer {
            mRootView?.apply {
                hideLoading()
                if (it.code == 200) handleVersionInfo(it) else showError(it.msg, it.code)
            }
        }, Consumer {
            mRootView?.apply {
                hideLoading()
                // Kotlin evaluates arguments left to right, so errCode is read only after
                // handleException has run on this error.
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
            }
        }))
    }

    private fun handleVersionInfo(versionBean: VersionBean) {
        mVersionBean = versionBean
        mRootView?.apply {
            @Suppress("DEPRECATION")
            val installedCode = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            // For example, server code 12 against installed code 11 shows the dialog, while any
            // server code of 11 or lower falls to the else branch.
            if (versionBean.data.code > installedCode) {
                showUpdateDialog(String.format(Locale.CHINA, context.getString(R.string.update_tip,
                        CommonUtil.getVersionName(context), versionBean.data.name)), versionBean.data.force)
            } else showError(context.getString(R.string.already_latest_version), 0)
        }
    }

    override fun readyToDownload() {
        // Does nothing unless a view is attached and checkVersionUpdate has already stored a bean.
        val view = mRootView ?: return
        val bean = mVersionBean ?: return
        mDownloadAsyncTask = DownloadAsyncTask(view.context, bean.data.url, Constants.APK_NAME, view.downloadListener)
        mDownloadAsyncTask?.execute()
    }

    override fun stopDownload() {
        mDownloadAsyncTask?.cancel(true)
    }

    override fun readyToInstall() {
        mRootView?.context?.readyToInstallApk(Constants.APK_NAME)
    }
}
