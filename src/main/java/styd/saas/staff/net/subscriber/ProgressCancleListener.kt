package styd.saas.staff.net.subscriber

/**
 * Description:  进度条取消监听
 */
interface ProgressCancleListener {
    // 取消进度条
    fun onCancleProgress()
}
