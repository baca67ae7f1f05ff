/*
 * Shows one class's appointment detail and its applicants, revealed 20 at a time. initData must
 * set the id before requestData, which fetches the detail, splits the apply list into pages with
 * dataPaging and hands page 0 to the view. loadMoreData then appends later pages to mCurrentData,
 * the list both the view and getMemberInfo index. Signing in reloads through requestData, while
 * cancelling reloads through checkOnLineData, which leaves the screen when the list comes back
 * null.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.base.BasePresenter
import styd.saas.staff.dataPaging
import styd.saas.staff.mvp.contract.AppointDetailContract
import styd.saas.staff.mvp.model.AppointModel
import styd.saas.staff.mvp.model.bean.AppointDetailBean
import styd.saas.staff.net.exception.ExceptionHandle

class AppointDetailPresenter : BasePresenter<AppointDetailContract.View>(),
        AppointDetailContract.Presenter {
    private val mAppointModel: AppointModel by lazy { AppointModel() }
    /**
     * Only stored by initData and returned by getClassType.
     */
    private var mClassType: Int = 0
    private val ITEM_COUNT_PER_PAGE = 20
    /**
     * Grows page by page and is the list passed to the view, so view positions match its indexes.
     */
    private val mCurrentData = ArrayList<AppointDetailBean.Data.Apply>()
    private var mPageDataMap: HashMap<Int, ArrayList<AppointDetailBean.Data.Apply>> = HashMap()
    private var mCurrentPage = 0
    private var mId: Int = 0

    override fun initData(id: Int, classType: Int) {
        mId = id
        mClassType = classType
    }

    override fun getId(): Int {
        return mId
    }

    override fun getClassType(): Int {
        return mClassType
    }

    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mAppointModel.getClassDetail(mId)
                .subscribe({ bean ->
                    mRootView?.let {
                        handleData(bean)
                        it.hideLoading()
                    }
                }, { e ->
                    mRootView?.let {
                        it.hideLoading()
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
                    }
                })
        addSubscription(disposable)
    }

    private fun handleData(appointDetailBean: AppointDetailBean) {
        // Paging state is reset on every load, so a reload starts again from page 0 even if more
        // pages had been shown.
        mCurrentData.clear()
        mPageDataMap.clear()
        mCurrentPage = 0
        val applyList = appointDetailBean.data.apply_list
        if (applyList != null && applyList.isNotEmpty()) {
            mPageDataMap = applyList.dataPaging(ITEM_COUNT_PER_PAGE)
            //取出第一页数据显示
            mCurrentData.addAll(mPageDataMap[mCurrentPage]!!)
        }
        // Runs even when the list is null or empty, so the view then gets the detail with an empty
        // list.
        mRootView?.setData(appointDetailBean.data, mCurrentData)
    }

    override fun loadMoreData() {
        // Example: after the first load mCurrentPage is 0; if page 1 exists it is appended and
        // mCurrentPage becomes 1. With no next page nothing changes, but hideLoading still runs so
        // the load-more indicator stops.
        val nextPageData = mPageDataMap[mCurrentPage + 1]
        if (nextPageData != null) {
            mCurrentData.addAll(nextPageData)
            mCurrentPage++
            mRootView?.refreshApplyLv(mCurrentData)
        }
        mRootView?.hideLoading()
    }

    override fun signIn(id: Int) {
        val disposable = mAppointModel.signIn(id.toString())
                .subscribe({ bean ->
                    mRootView?.let {
                        if (bean.code == 200) {
                            it.showError(bean.msg, 0)
                            //刷新列表数据
                            requestData()
                        } else {
                            it.showError(bean.msg, bean.code)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                })
        addSubscription(disposable)
    }

    override fun cancelAppoint(id: Int) {
        val disposable = mAppointModel.cancelAppoint(id.toString())
                .subscribe({ bean ->
                    mRootView?.let {
                        if (bean.code == 200) {
                            it.showError(bean.msg, 0)
                            //刷新列表数据
                            checkOnLineData()
                        } else {
                            it.showError(bean.msg, bean.code)
                        }
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                })
        addSubscription(disposable)
    }

    private fun checkOnLineData() {
        val disposable = mAppointModel.getClassDetail(mId)
                .subscribe({ bean ->
                    if (bean.data.apply_list == null) {
                        mRootView?.goBack(true)
                    } else {
                        handleData(bean)
                    }
                }, {

                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                })
        addSubscription(disposable)
    }

    override fun getMemberInfo(index: Int): AppointDetailBean.Data.Apply? {
        // index refers to mCurrentData, so only members on pages already loaded can be returned.
        if (index >= 0 && index < mCurrentData.size) {
            return mCurrentData[index]
        }
        return null
    }
}
