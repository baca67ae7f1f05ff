/*
 * Gives a reusable transformer for compose that subscribes and disposes on the io scheduler and
 * delivers each emission on the Android main thread.
 */
package styd.saas.staff.net.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 线程切换：io 线程请求，主线程回调
 */
object SchedulerUtils {

    fun <T> ioToMain(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
