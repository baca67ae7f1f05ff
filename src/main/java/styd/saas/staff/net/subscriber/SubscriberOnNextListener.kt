/*
 * Receives the items and errors that ProgressSubscriber passes on.
 */
package styd.saas.staff.net.subscriber

/**
 * Description:  下一步监听
 */
interface SubscriberOnNextListener<T> {
    fun onNext(t: T)
    fun onError(t: Throwable)
}
