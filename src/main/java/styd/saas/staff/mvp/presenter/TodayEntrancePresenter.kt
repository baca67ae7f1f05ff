/*
 * Loads entrance records for one shop and a start/end time window through EntranceModel, page by
 * page, and sends them to the attached view. The window starts as the current day, from 00:00:00
 * to 23:59:59. Changing the shop or either time bound to a new value calls requestData, which goes
 * back to page 1 and replaces the list, while loadMoreData fetches the next page and appends it.
 * requestShops builds the shop filter list with a first entry of ID 0 and resets the selection to
 * that entry.
 */
package styd.saas.staff.mvp.presenter

import io.reactivex.functions.Consumer

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.TodayEntranceContract
import styd.saas.staff.mvp.model.EntranceModel
import styd.saas.staff.mvp.model.bean.EntranceBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.net.exception.ExceptionHandle

class TodayEntrancePresenter : BasePresenter<TodayEntranceContract.View>(), TodayEntranceContract.Presenter {

    private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    private var mShopId: Long = 0//当前筛选的门店ID

    private var mStartDate: Date = Date()
    private var mEndDate: Date = Date()

    /**
     * These strings stay in step with mStartDate and mEndDate, because every assignment to a date
     * also reformats its string; the requests read only the strings.
     */
    private var mStartTimeStr: String = ""
    private var mEndTimeStr: String = ""

    /**
     * This is the last page that loaded. requestData resets it to 1, and loadMoreData raises it
     * only after a code-200 response, so a failed load-more asks for the same page next time.
     */
    private var mCurrentPage = 1
    private val COUNT_PER_PAGE = 20

    //Model
    private val mEntranceModel: EntranceModel by lazy { EntranceModel() }
    //Data
    private val mShopList = ArrayList<ShopBean.Data.Shop>()
    private val mEntranceList = ArrayList<EntranceBean.Data.EntranceRecord>()

    /**
     * At 14:30, for example, the bounds become 00:00:00 and 23:59:59 of that day in the device
     * time zone. Milliseconds are not cleared, but the formatted strings drop them.
     */
    init {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        mStartDate = calendar.time
        mStartTimeStr = TIME_FORMAT.format(mStartDate)

        val endCalendar = Calendar.getInstance()
        endCalendar.time = Date()
        endCalendar.set(Calendar.HOUR_OF_DAY, 23)
        endCalendar.set(Calendar.MINUTE, 59)
        endCalendar.set(Calendar.SECOND, 59)
        mEndDate = endCalendar.time
        mEndTimeStr = TIME_FORMAT.format(mEndDate)
    }

    /**
     * Choosing the shop that is already selected does nothing, so it does not fetch again.
     */
    override fun setTargetShop(shopId: Long) {
        if (mShopId != shopId) {
            mShopId = shopId
            requestData()
        }
    }

    /**
     * The date is stored exactly as given and is not moved to the start or end of a day. The check
     * compares milliseconds, so an identical instant sends no request.
     */
    override fun setTime(type: TodayEntranceContract.TimeType, date: Date) {
        when (type) {
            TodayEntranceContract.TimeType.START -> {
                if (mStartDate.time != date.time) {
                    mStartDate = date
                    mStartTimeStr = TIME_FORMAT.format(mStartDate)
                    requestData()
                }
            }
            TodayEntranceContract.TimeType.END -> {
                if (mEndDate.time != date.time) {
                    mEndDate = date
                    mEndTimeStr = TIME_FORMAT.format(mEndDate)
                    requestData()
                }
            }
        }
    }

    override fun getTime(type: TodayEntranceContract.TimeType): Date {
        when (type) {
            TodayEntranceContract.TimeType.START -> return mStartDate
            TodayEntranceContract.TimeType.END -> return mEndDate
        }
    }


    /**
     * On a non-200 code or an error, the view still gets a list with just the local entry of ID 0,
     * so the filter can be shown either way.
     */
    override fun requestShops() {
        checkViewAttached()
        mShopList.clear()
        // This needs the attached view's context for the label; checkViewAttached runs first.
        val allShop = mRootView?.getContext()!!.getString(R.string.all_shop)
        mShopList.add(ShopBean.Data.Shop(0, allShop))
        mShopId = 0L//设置默认筛选ID为0
        val disposable = mEntranceModel.getShopList()
                .subscribe(Consumer { t: ShopBean ->
                    if (t.code == 200) {
                        mShopList.addAll(t.data.shops)
                    }
                    mRootView?.onShopsResult(mShopList, mShopId)
                }, Consumer {
                    mRootView?.onShopsResult(mShopList, mShopId)
                })
        addSubscription(disposable)
    }

    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        // After page 1 comes back, it replaces mEntranceList and drops any pages that loadMoreData
        // appended.
        mCurrentPage = 1
        val disposable = mEntranceModel.getEntranceRecords(mCurrentPage, COUNT_PER_PAGE, mShopId, mStartTimeStr, mEndTimeStr)
                .subscribe(Consumer { t: EntranceBean ->
                    mRootView?.apply {
                        // On a non-200 code, the server message is shown with error code 0 and the
                        // current list stays as it is. hideLoading runs in both branches.
                        if (t.code == 200) {
                            onFilterResult(t.data.search_conditions)
                            mEntranceList.clear()
                            mEntranceList.addAll(t.data.list)
                            onEntranceResult(mEntranceList)
                        } else {
                            showError(t.msg, 0)
                        }
                        hideLoading()
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)

    }

    override fun loadMoreData() {
        mRootView?.showLoading()
        // This asks for page mCurrentPage + 1 with the current filters. With 20 per page, the
        // first call after requestData fetches records 21 to 40.
        val disposable = mEntranceModel.getEntranceRecords(mCurrentPage + 1, COUNT_PER_PAGE, mShopId, mStartTimeStr, mEndTimeStr)
                .subscribe(Consumer { t: EntranceBean ->
                    mRootView?.apply {
                        if (t.code == 200) {
                            mCurrentPage++
                            mEntranceList.addAll(t.data.list)
                            onEntranceResult(mEntranceList)
                        } else {
                            showError(t.msg, 0)
                        }
                        hideLoading()
                    }
                }, Consumer { t: Throwable ->
                    mRootView?.apply {
                        hideLoading()
                        showError(errMsg = ExceptionHandle.handleException(t), errCode = ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)
    }
}
