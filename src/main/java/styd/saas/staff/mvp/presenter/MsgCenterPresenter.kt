/*
 * Drives a message center that lists notice records, filters them by shop, pages through them and
 * fetches read messages. Shared state ties the calls together: mShopId (0 means the "all shops"
 * entry), mCurrentPage, and mNoticeList, which gathers every page loaded so far. requestShops
 * rebuilds the shop list and resets the filter to 0. setTargetShop reloads only when the shop
 * changes. requestData starts again from page 1, and loadMoreData appends the next page.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.MsgCenterContract
import styd.saas.staff.mvp.model.MsgCenterModel
import styd.saas.staff.mvp.model.bean.NoticeBean
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.net.exception.ExceptionHandle

class MsgCenterPresenter :BasePresenter<MsgCenterContract.View>(), MsgCenterContract.Presenter{

    private var mShopId = 0L
    private var mCurrentPage = 1
    private val COUNT_PER_PAGE = 20
    private val mMsgCenterModel by lazy {
        MsgCenterModel()
    }
    private val mShopList = ArrayList<ShopBean.Data.Shop>()
    private val mNoticeList = ArrayList<NoticeBean.Data.NoticeRecord>()

    override fun setTargetShop(shopId: Long) {
        // Picking the shop that is already selected does nothing, so the same data is not loaded
        // twice.
        if (mShopId != shopId) {
            mShopId = shopId
            requestData()
        }
    }

    override fun getMsgRead() {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = mMsgCenterModel.msgRead
            .subscribe({
                mRootView?.apply {
                    // dealCode gets the raw result before loading is hidden and onMsgRead is
                    // called.
                    dealCode(it)
                    hideLoading()
                    onMsgRead(it)
                }
            },{
                mRootView?.apply {
                    hideLoading()
                    showError(ExceptionHandle.handleException(it),ExceptionHandle.errCode)
                }
            })
        addSubscription(disposable)
    }

    override fun requestShops() {
        checkViewAttached()
        mShopList.clear()
        // The first entry, id 0, stands for all shops and matches the reset of mShopId just below.
        mShopList.add(ShopBean.Data.Shop(0,mRootView?.getContext()!!.getString(R.string.all_shop)))
        // This resets the filter without reloading records; the view receives mShopId in
        // onShopsResult.
        mShopId = 0
        val disposable = mMsgCenterModel.shopList.subscribe({
            // On a non-200 code or an error, the view still receives a list that holds only the
            // all-shops entry.
            if (it.code == 200) {
                mShopList.addAll(it.data.shops)
            }
            mRootView?.onShopsResult(mShopList,mShopId)
        },{
            mRootView?.onShopsResult(mShopList,mShopId)
        })
        addSubscription(disposable)
    }

    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        mCurrentPage = 1
        val disposable = mMsgCenterModel.getMsgRecords(mCurrentPage, COUNT_PER_PAGE, mShopId)
            .subscribe({
                mRootView?.apply {
                    if (it.code == 200) {
                        // The list is cleared only on success, so a failed refresh leaves the old
                        // records in place.
                        mNoticeList.clear()
                        mNoticeList.addAll(it.data.notice_list)
                        onNoticeResult(mNoticeList)
                    } else {
                        // Server-side failures report the response's msg with code 0, unlike
                        // transport errors, which use ExceptionHandle.errCode.
                        showError(it.msg,0)
                    }
                    hideLoading()
                }
            },{
                mRootView?.apply {
                    hideLoading()
                    showError(ExceptionHandle.handleException(it),ExceptionHandle.errCode)
                }
            })
        addSubscription(disposable)
    }

    override fun loadMoreData() {
        mRootView?.showLoading()
        // The request asks for mCurrentPage+1 but the counter advances only on success. For
        // example, after requestData the page is 1 and this asks for 2; if that fails, the page
        // stays 1 and a retry asks for 2 again.
        val disposable = mMsgCenterModel.getMsgRecords(mCurrentPage+1, COUNT_PER_PAGE, mShopId)
            .subscribe({
                mRootView?.apply {
                    if (it.code == 200) {
                        ++mCurrentPage
                        mNoticeList.addAll(it.data.notice_list)
                        // The view gets the whole accumulated list, not just the new page.
                        onNoticeResult(mNoticeList)
                    } else {
                        showError(it.msg,0)
                    }
                    hideLoading()
                }
            },{
                mRootView?.apply {
                    hideLoading()
                    showError(ExceptionHandle.handleException(it),ExceptionHandle.errCode)
                }
            })
        addSubscription(disposable)
    }
}
