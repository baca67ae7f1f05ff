/*
 * Loads the appointment list for one day with a single request per requestData call, then pages
 * through it locally. handleData resets the page state, splits the whole result into pages and
 * shows page 0. Each loadMoreData call then appends the next stored page to mCurrentData without
 * another request. openDetailActivity reads mCurrentData by list position, so it can only reach
 * items already shown.
 */
package styd.saas.staff.mvp.presenter

import android.support.v4.app.Fragment
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.dataPaging
import styd.saas.staff.layout.appoint.AppointDetailActivity
import styd.saas.staff.layout.crm.MemberDetailActivity
import styd.saas.staff.mvp.contract.AppointContract
import styd.saas.staff.mvp.model.AppointModel
import styd.saas.staff.mvp.model.bean.AppointBean
import styd.saas.staff.net.exception.ExceptionHandle
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 预约列表的 Presenter
 */
class AppointPresenter : BasePresenter<AppointContract.View>(), AppointContract.Presenter {

    private val mAppointModel by lazy { AppointModel() } // 预约数据 Model

    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA) // 日期格式化

    private val ITEM_COUNT_PER_PAGE = 20 // 每页条目数据限制

    private val mCurrentData = ArrayList<AppointBean.Data>() // 当前显示的数据条目

    /**
     * Index of the last page appended to mCurrentData; it starts at 0 because page 0 is shown
     * first.
     */
    private var mCurrentPage: Int = 0 // 当前页数

    /**
     * Maps each page number to its items for the latest response, and handleData replaces it as a
     * whole.
     */
    private var mPageDataMap = HashMap<Int, ArrayList<AppointBean.Data>>() // 已获取的日程数据

    override fun requestData(date: Date) {
        checkViewAttached()
        val dateStr = DATE_FORMAT.format(date)
        // The date is sent as a yyyy-MM-dd string; on failure the list keeps whatever handleData
        // last set.
        val disposable = mAppointModel.getAppointList(dateStr)
                .subscribe(
                        {
                            mRootView?.apply {
                                handleData(it)
                                hideLoading()
                            }
                        },
                        { e ->
                            mRootView?.apply {
                                hideLoading()
                                showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
                            }
                        }
                )
        addSubscription(disposable)
    }

    /**
     * 处理返回的日程数据
     */
    private fun handleData(appointBean: AppointBean) {
        // All three are reset before the response is read, so an empty response shows an empty
        // list instead of the previous day's items.
        mCurrentData.clear()
        mPageDataMap.clear()
        mCurrentPage = 0
        if (appointBean.data.isNotEmpty()) {
            mPageDataMap = appointBean.data.dataPaging(ITEM_COUNT_PER_PAGE)
            // Pages are read from key 0 upward; the !! assumes page 0 exists whenever the data
            // is non-empty.
            mCurrentData += mPageDataMap[mCurrentPage]!!
        }
        mRootView?.setData(mCurrentData)
    }

    override fun loadMoreData(date: Date) {
        // Pages come only from the stored map. If it holds keys 0 and 1, the first call appends
        // page 1. A second call finds no key 2, so the list stays unchanged and only loading is
        // hidden.
        val newData = mPageDataMap[mCurrentPage + 1]
        if (newData != null) {
            mCurrentData += mPageDataMap[++mCurrentPage]!!
            mRootView?.setData(mCurrentData)
        }
        mRootView?.hideLoading()
    }

    override fun openDetailActivity(fragment: Fragment, index: Int, requestCode: Int) {
        if (index >= 0 && mCurrentData.size > index) {
            val data = mCurrentData[index]

            // A class_type of 1 or 2 opens the appointment detail with the id and type; any other
            // value opens the member detail with the id as text.
            if (1 <= data.class_type && data.class_type <= 2) {
                //课程预约
                AppointDetailActivity.start(fragment, data.id, data.class_type, requestCode)
            } else {
                //跳转会员详情
                MemberDetailActivity.start(fragment, data.id.toString(), 3, requestCode)
            }
        }
    }
}
