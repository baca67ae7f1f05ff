/*
 * Shows the app's version on an about screen and runs the in-app update flow with AboutPresenter.
 * A tap on the update text asks the presenter to check the version, and the presenter answers
 * through showUpdateDialog. Confirming that dialog starts the download. The listener built in
 * initView then drives the progress dialog and finally asks the presenter to install. The
 * forced-update flag is shared by onResume and the download dialog's close button, so either one
 * re-runs the check when an update is mandatory.
 */
package styd.saas.staff.layout.mine

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import styd.saas.staff.R
import styd.saas.staff.base.BaseActivity
import styd.saas.staff.mvp.contract.AboutContract
import styd.saas.staff.mvp.presenter.AboutPresenter
import styd.saas.staff.mvp.task.DownloadAsyncTask
import styd.saas.staff.showToast
import styd.saas.staff.utils.CommonUtil
import styd.saas.staff.view.DownloadDialog
import styd.saas.staff.view.VersionUpdateDialog

class AboutActivity : BaseActivity(), AboutContract.View {

    private val mPresenter: AboutPresenter by lazy { AboutPresenter() }
    private var mDownloadDialog: DownloadDialog? = null
    private var mToast: Toast? = null
    private var mUpdateDialog: VersionUpdateDialog? = null
    //强制更新时，回到页面会重新检查版本
    private var mForceCheckedUpdate = false
    override val context: Context
        get() = this

    /**
     * This is lateinit and only assigned in initView, so reading downloadListener before initView
     * has run throws.
     */
    private lateinit var mDownloadListener: DownloadAsyncTask.DownloadListener

    override val downloadListener: DownloadAsyncTask.DownloadListener
        get() = mDownloadListener

    /**
     * The presenter is attached when the object is constructed, before any lifecycle callback, and
     * is detached again in onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * On resume, the version is checked again only when the last update dialog was a forced one.
     */
    override fun onResume() {
        super.onResume()
        checkVersionUpdate()
    }

    override fun layoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.about_app)
        //设置左上角按钮
        findViewById<ImageView>(R.id.left_image).setImageResource(R.mipmap.ic_back)
        findViewById<ImageView>(R.id.left_image).setOnClickListener {
            finish()
        }
        //设置版本号
        findViewById<TextView>(R.id.tv_version).text = "V ${CommonUtil.getVersionName(this)}"
        //设置版本检查更新
        findViewById<TextView>(R.id.tvVersionUpdate).setOnClickListener {
            mPresenter.checkVersionUpdate()
        }

        mDownloadListener = object : DownloadAsyncTask.DownloadListener {

            // Resetting the progress to 0 first clears an old value when a dialog from an earlier
            // attempt is reused.
            override fun onDownloadStarted() {
                //开始下载，显示下载对话框
                mDownloadDialog?.update(0)
                showDownloadDialog()
            }

            override fun onDownloading(progress: Int) {
                //更新下载进度
                mDownloadDialog?.update(progress)
            }

            override fun onDownloadFailed(msg: String) {
                //下载失败
                showError(msg, 0)
            }

            override fun onDownloadFinished() {
                //下载完毕，开始安装
                mDownloadDialog?.dismiss()
                mPresenter.readyToInstall()
            }
        }
    }

    /**
     * A force of 1 sets the flag, and any other value clears it.
     */
    override fun showUpdateDialog(tip: String, force: Int) {
        //force为1时为强制更新
        mForceCheckedUpdate = force == 1
        //准备新版本
        if (mUpdateDialog == null) {
            // The dialog is built only once, so later calls show it again with the tip and force
            // it was first created with.
            mUpdateDialog = VersionUpdateDialog(this, tip, force)
            mUpdateDialog?.setOnUpdateClick {
                //准备下载
                mPresenter.readyToDownload()
                it.dismiss()
            }
        }
        mUpdateDialog?.show()
    }

    /**
     * 显示下载提示框
     */
    private fun showDownloadDialog() {
        if (mDownloadDialog == null) {
            mDownloadDialog = DownloadDialog(this, getString(R.string.downloading))
            // Closing stops the download and, for a forced update, checks again so the update
            // prompt comes back.
            mDownloadDialog?.setOnCloseClick {
                mPresenter.stopDownload()
                it.dismiss()
                /*版本检查更新*/
                checkVersionUpdate()
            }
        }
        mDownloadDialog?.show()
    }

    override fun showError(msg: String, errCode: Int) {
        /*错误信息*/
        mToast?.cancel()
        mToast = showToast(msg)
    }


    /*版本检查更新*/
    private fun checkVersionUpdate() {
        if (mForceCheckedUpdate) {
            mPresenter.checkVersionUpdate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }
}
