/*
 * Loads a member list that the server pages and filters, using the keyword and field map kept here
 * and sent with every request. requestData starts again at page 1 and replaces the rows. loadMore
 * asks for the page after mCurrentPage and appends its rows. updateFilterData and deleteFilter
 * edit mFieldsMap and mQueryType and then reload, as do keyword changes. The presenter registers
 * with EventBus when it is built, so a RefreshCRMListEventArgs reloads the list on the main
 * thread. onDestroy unregisters it again.
 */
package styd.saas.staff.mvp.presenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.CRMContract
import styd.saas.staff.mvp.contract.CRMContract.Companion.FilterData
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_APPLY_LIMIT
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_APPLY_MIN
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_BUY_COACH
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_CARD_EXPIRE_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_CARD_FROM_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_CARD_TO_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_CONTACT_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_CREATED_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_DISTRIBUTE_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_DISTRIBUTE_TYPE
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_PROTECT_EXPIRE_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_SAFE_ALERT_DAYS
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_SALE_ID
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_SHOP_ID
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_SUB_TYPE
import styd.saas.staff.mvp.contract.CRMContract.Companion.KEY_TYPE
import styd.saas.staff.mvp.contract.CRMContract.Companion.QueryType
import styd.saas.staff.mvp.event.RefreshCRMListEventArgs
import styd.saas.staff.mvp.model.CRMModel
import styd.saas.staff.mvp.model.bean.CRMBean
import styd.saas.staff.net.exception.ExceptionHandle

/**
 * CRM 会员列表的 Presenter
 */
class CRMPresenter : BasePresenter<CRMContract.View>(), CRMContract.Presenter {

    private val mCRMModel by lazy { CRMModel() } // CRM 数据 Model

    /**
     * Holds the rows from all loaded pages; the same list instance is passed to setData after each
     * load.
     */
    private var mData: ArrayList<CRMBean.Data.Member> = ArrayList() // 数据集合

    /**
     * Last page loaded successfully, counted from 1; requestData resets it and only loadMore's
     * success path advances it.
     */
    private var mCurrentPage = 1 // 当前页数

    private val COUNT_PER_PAGE = 20 // 每页条目数据限制

    private var mSearchKeyword = "" // 搜索关键字

    /**
     * Filter values sent with every request. The map starts empty, and the defaults from
     * initNormalFieldMap are only filled in after an empty filter update or the deletion of the
     * last filter.
     */
    private val mFieldsMap = HashMap<String, Long>() // 搜索字段集合

    /**
     * Decides which linked filters deleteFilter clears together.
     */
    private var mQueryType = QueryType.NORMAL // 当前的搜索类别

    /**
     * If onDestroy is not called, the bus keeps a reference to this presenter and keeps delivering
     * refresh events to it.
     */
    init {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData(args: RefreshCRMListEventArgs) {
        requestData()
    }

    override fun updateSearchKeyword(value: String) {
        mSearchKeyword = value
        requestData()
    }

    override fun updateFilterData(queryType: QueryType, data: ArrayList<FilterData>) {
        // An empty selection means no filters, so the mode goes back to NORMAL and every field
        // gets its default value.
        if (data.isEmpty()) {
            mQueryType = QueryType.NORMAL
            initNormalFieldMap()
        } else {
            mQueryType = queryType
            // A non-empty selection replaces the map entirely, so fields missing from data are
            // left out of the request rather than set to defaults.
            mFieldsMap.clear()
            data.forEach {
                when (it.key) {
                    // Shop and sale IDs are read from longValue; all other keys convert value with
                    // toLong.
                    KEY_SHOP_ID, KEY_SALE_ID -> {
                        mFieldsMap[it.key] = it.longValue
                    }
                    else -> {
                        mFieldsMap[it.key] = it.value.toLong()
                    }
                }
            }
        }
        requestData()
    }

    override fun deleteFilter(isLast: Boolean, key: String) {
        // Each deleted filter goes back to its default from initNormalFieldMap, which is 0, or -1
        // for KEY_BUY_COACH. A key not listed here changes nothing, but the list is still
        // reloaded.
        when (key) {
            KEY_SHOP_ID -> {
                mFieldsMap[key] = 0
            }
            KEY_SALE_ID -> {
                mFieldsMap[key] = 0
            }
            KEY_TYPE -> {
                mFieldsMap[key] = 0
                // In ADDED mode, removing the type filter also removes the created-days filter.
                if (mQueryType == QueryType.ADDED) {
                    mFieldsMap[KEY_CREATED_DAYS] = 0
                }
            }
            KEY_SUB_TYPE -> {
                mFieldsMap[key] = 0
            }
            KEY_CONTACT_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_CREATED_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_DISTRIBUTE_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_DISTRIBUTE_TYPE -> {
                mFieldsMap[key] = 0
                // In PROTECT mode, removing the distribution type also removes the
                // distribution-days filter.
                if (mQueryType == QueryType.PROTECT) {
                    mFieldsMap[KEY_DISTRIBUTE_DAYS] = 0
                }
            }
            KEY_BUY_COACH -> {
                mFieldsMap[key] = -1
            }
            // The min and limit values act as one filter, so deleting either clears both.
            KEY_APPLY_MIN -> {
                mFieldsMap[key] = 0
                mFieldsMap[KEY_APPLY_LIMIT] = 0
            }
            KEY_APPLY_LIMIT -> {
                mFieldsMap[KEY_APPLY_MIN] = 0
                mFieldsMap[key] = 0
            }
            KEY_CARD_FROM_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_CARD_TO_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_SAFE_ALERT_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_PROTECT_EXPIRE_DAYS -> {
                mFieldsMap[key] = 0
            }
            KEY_CARD_EXPIRE_DAYS -> {
                mFieldsMap[key] = 0
            }
        }
        // When the removed filter was the last one, the whole map and the mode go back to their
        // defaults.
        if (isLast) {
            mQueryType = QueryType.NORMAL
            initNormalFieldMap()
        }
        requestData()
    }

    override fun requestData() {
        checkViewAttached()
        mRootView?.showLoading()
        // A full reload always starts at page 1, so the next loadMore asks for page 2.
        mCurrentPage = 1
        val disposable = mCRMModel.getCRMList(mCurrentPage, COUNT_PER_PAGE, mSearchKeyword, mFieldsMap)
                .subscribe(
                        {
                            mRootView?.apply {
                                // Old rows are cleared only when a response arrives and a view is
                                // attached, so after an error the previous rows stay on screen.
                                mData.clear()
                                mData.addAll(it.data.member_list)
                                setData(mData)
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

    override fun loadMore() {
        mRootView?.showLoading()
        // mCurrentPage is not changed before the request and only goes up on success, so a failed
        // load asks for the same page next time. For example, after requestData the page is 1; a
        // successful loadMore fetches page 2 and sets it to 2, while a failed one leaves it at 1.
        val disposable = mCRMModel.getCRMList(mCurrentPage + 1, COUNT_PER_PAGE, mSearchKeyword, mFieldsMap)
                .subscribe(
                        {
                            mRootView?.apply {
                                hideLoading()
                                mCurrentPage += 1
                                mData.addAll(it.data.member_list)
                                setData(mData)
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
     * Defaults for an unfiltered query: every field is 0 except KEY_BUY_COACH, which is -1.
     */
    private fun initNormalFieldMap() {
        with(mFieldsMap) {
            clear()
            this[KEY_SHOP_ID] = 0
            this[KEY_SALE_ID] = 0
            this[KEY_TYPE] = 0
            this[KEY_SUB_TYPE] = 0
            this[KEY_CONTACT_DAYS] = 0
            this[KEY_CREATED_DAYS] = 0
            this[KEY_DISTRIBUTE_DAYS] = 0
            this[KEY_BUY_COACH] = -1
            this[KEY_APPLY_MIN] = 0
            this[KEY_APPLY_LIMIT] = 0
            this[KEY_CARD_FROM_DAYS] = 0
            this[KEY_CARD_TO_DAYS] = 0
            this[KEY_SAFE_ALERT_DAYS] = 0
            this[KEY_PROTECT_EXPIRE_DAYS] = 0
            this[KEY_CARD_EXPIRE_DAYS] = 0
        }
    }

    override fun onDestroy() {
        // The check allows this to run even when the presenter is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
