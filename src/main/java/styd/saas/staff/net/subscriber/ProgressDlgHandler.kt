/*
 * Turns SHOW_PROGRESS and DISMISS_PROGRESS messages into creating, showing and dismissing one
 * LoadingDialog on the looper of the given context. ProgressSubscriber posts these messages, and
 * this handler passes a user cancel back through the ProgressCancleListener it was built with. The
 * dialog reference is the only state kept between messages: it is set on show and cleared on
 * dismiss, so a show that follows a dismiss builds a new dialog.
 */
package styd.saas.staff.net.subscriber

import android.content.Context
import android.os.Handler
import android.os.Message
import styd.saas.staff.view.LoadingDialog

/**
 * Description:  进度条 Handler
 */
class ProgressDlgHandler(context: Context?, cancleListener: ProgressCancleListener, cancleable: Boolean, isShow: Boolean) : Handler(context?.mainLooper) {

    private var mContext: Context? = null

    // 是否可以取消
    private var mCancleable = false

    // 是否显示进度条
    private var mIsShow = true

    // 进度条取消时的回调
    private var mCancleListener: ProgressCancleListener? = null

    val SHOW_PROGRESS = 0x01
    val DISMISS_PROGRESS = 0x02

    init {
        this.mContext = context
        this.mCancleListener = cancleListener
        this.mCancleable = cancleable
        this.mIsShow = isShow
    }

    /**
     * 初始化进度条弹窗
     */
    private fun initDlg() {
        if (mContext == null) return

        // A second SHOW while a dialog already exists does nothing, and with mIsShow false no
        // dialog is ever built.
        if (mProgressDlg == null && mIsShow) {
            mProgressDlg = LoadingDialog(mContext!!)

            // 设置是否可以取消
            mProgressDlg!!.isCancleable(mCancleable)

            // 设置可以取消监听
            if (mCancleable) {
                mProgressDlg!!.setOnCancelListener({
                    if (mCancleListener != null) {
                        mCancleListener!!.onCancleProgress()
                    }
                })
            }

            // 显示进度条
            if (!mProgressDlg!!.isShowing && mIsShow) {
                mProgressDlg!!.show()
            }
        }
    }

    /**
     * 取消 dialog
     */
    private fun dismissProgressDlg() {
        mProgressDlg?.dismiss()
        mProgressDlg = null
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)

        when(msg?.what) {
            SHOW_PROGRESS -> {
                initDlg()
            }
            DISMISS_PROGRESS -> {
                dismissProgressDlg()
            }
        }
    }

    private var mProgressDlg: LoadingDialog? = null
}
