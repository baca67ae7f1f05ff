/*
 * Reactive Streams subscriber that hands each item and each error to a SubscriberOnNextListener
 * and runs a loading dialog around the stream. It owns a ProgressDlgHandler and reaches it only
 * through messages: onSubscribe posts a show, and onError or onComplete post a dismiss, so the
 * dialog lasts from subscription to the end of the stream.
 */
package styd.saas.staff.net.subscriber

import android.content.Context
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Description: 用于 Subscriber及 Handler之间的连接
 */
class ProgressSubscriber<T> : Subscriber<T>, ProgressCancleListener {

    private var mOnNextListener: SubscriberOnNextListener<T>
    private var mContext: Context? = null
    private var mProgressDlgHandler: ProgressDlgHandler? = null


    constructor(context: Context?, onNextListener: SubscriberOnNextListener<T>){
        mOnNextListener = onNextListener
        mContext = context
        mProgressDlgHandler = ProgressDlgHandler(context, this, false, true)
    }

    constructor(context: Context?, isCancleable: Boolean, onNextListener: SubscriberOnNextListener<T>){
        this.mContext = context
        this.mOnNextListener = onNextListener
        this.mProgressDlgHandler = ProgressDlgHandler(context, this, isCancleable, true)
    }

    constructor(context: Context, isCancleable: Boolean, isShow: Boolean, onNextListener: SubscriberOnNextListener<T>) {
        this.mContext = context
        this.mOnNextListener = onNextListener
        this.mProgressDlgHandler = ProgressDlgHandler(context, this, isCancleable, isShow)
    }

    /**
     * 开始显示进度条
     */
    fun showDlg() {
        if (mProgressDlgHandler != null) {
            // obtainMessage followed by sendToTarget queues the request on the handler's looper,
            // so showDlg and dismissDlg may be called from any thread.
            val message = mProgressDlgHandler!!.obtainMessage(mProgressDlgHandler!!.SHOW_PROGRESS)
            message?.sendToTarget()
        }
    }

    /**
     * 取消进度条
     */
    fun dismissDlg() {
        if (mProgressDlgHandler != null) {
            val message = mProgressDlgHandler!!.obtainMessage(mProgressDlgHandler!!.DISMISS_PROGRESS)
            message?.sendToTarget()
        }

    }

    override fun onCancleProgress() {
    }

    /**
     * 传递数据
     */
    override fun onNext(t: T) {
        mOnNextListener.onNext(t)
    }

    /**
     * 传递异常事件, 并取消进度条
     */
    override fun onError(e: Throwable?) {
        // A null error becomes a plain Throwable, since the listener's parameter is non-null; the
        // listener hears about the error before the dismiss is posted.
        mOnNextListener.onError(e?: Throwable())
        dismissDlg()
    }

    /**
     * 执行结束, 取消进度条
     */
    override fun onComplete() {
        // Completion only closes the dialog; the listener gets no call here.
        dismissDlg()
    }

    override fun onSubscribe(s: Subscription?) {
        // The dialog is requested as soon as the subscription starts, before any item arrives;
        // all items are asked for at once.
        showDlg()
        s?.request(Long.MAX_VALUE)
    }
}
