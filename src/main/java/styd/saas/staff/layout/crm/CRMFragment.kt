/*
 * Shows a searchable, filterable, paged member list in a fragment and forwards every search,
 * filter, refresh and load-more action to a CRMPresenter, which returns members through setData.
 * The current query type and filter list are kept in fields: the showCRMBy* entry points and
 * onActivityResult rebuild them, and lazyLoad replays them through setFilterData once the view is
 * ready. setFilterData also rebuilds the row of removable filter labels. Removed label views go
 * into a stack and are reused, so the views are not recreated on each filter change.
 */
package styd.saas.staff.layout.crm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import java.util.EmptyStackException
import java.util.Stack
import kotlinx.android.synthetic.main.fragment_crm.*
import styd.saas.staff.R
import styd.saas.staff.base.BaseFragment
import styd.saas.staff.layout.crm.adapter.CRMAdapter
import styd.saas.staff.mvp.contract.CRMContract
import styd.saas.staff.mvp.model.bean.CRMBean
import styd.saas.staff.mvp.model.bean.UserBean
import styd.saas.staff.mvp.presenter.CRMPresenter
import styd.saas.staff.showToast
import styd.saas.staff.utils.Preference
import styd.saas.staff.view.CRMFilterLabelView
import styd.saas.staff.view.adapter.OnItemClickListener

class CRMFragment : BaseFragment(), CRMContract.View, View.OnClickListener, TextWatcher {

    companion object {
        /**
         * The title is only kept in a field, and the Bundle is left empty.
         */
        fun getInstance(title: String) =
            CRMFragment().apply {
                arguments = Bundle()
                this.mTitle = title
            }

        internal val REQUEST_CODE_ADD_MEMBER = 0x01
        internal val REQUEST_CODE_MEMBER_DETAIL = 0x02
    }

    private var mTitle: String? = null

    /**
     * Backed by the Preference delegate under "user". The default value has null data, so without
     * a stored user initView takes the disabled-icon branch.
     */
    var mUser: UserBean by Preference("user", UserBean(200, "", null, ""))

    private lateinit var mAdapter: CRMAdapter

    private var mToast: Toast? = null
    internal val mPresenter: CRMPresenter by lazy {
        CRMPresenter()
    }

    /**
     * Label views taken out of layoutFilterLabel wait here until refreshView pops them again. This
     * stack is cleared in onDestroy.
     */
    internal val mLabelViewPool: Stack<CRMFilterLabelView> = Stack()

    /**
     * Last filter state, kept so that lazyLoad can re-apply it after the view is created.
     */
    private var mCurQueryType = CRMContract.Companion.QueryType.NORMAL
    private var mCurFilterData = ArrayList<CRMContract.Companion.FilterData>()

    var onOpenFilterClick: () -> Unit = {}
    @JvmName("setOnOpenFilterClickListener") fun setOnOpenFilterClick(f: () -> Unit) { onOpenFilterClick = f }

    /**
     * The presenter is attached when the fragment is constructed, before any view exists. It is
     * detached only in onDestroy.
     */
    init {
        mPresenter.attachView(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_crm
    }

    override fun initView() {
        // The multiple status view becomes the one that setData switches between empty and
        // content.
        mStatusView = multiple
        val user = mUser
        if (user.data?.add_member_flag == true) {
            // 有添加会员权限
            val drawable = resources.getDrawable(R.mipmap.mine_icon_add_member)
            titleView.updateLeftIcon(drawable)
            titleView.setOnLeftIconClickListener {
                AddMemberActivity.start(this, REQUEST_CODE_ADD_MEMBER)
            }
        } else {
            // 没有添加会员权限
            val drawable = resources.getDrawable(R.mipmap.ic_add_member_disabled)
            titleView.updateLeftIcon(drawable)
        }
        titleView.setOnRightIconClickListener {
            onOpenFilterClick.invoke()
        }

        edtTextSearch.addTextChangedListener(this)
        imgVClear.setOnClickListener(this)

        memberRefreshLayout.setOnRefreshListener {
            mPresenter.requestData()
        }
        memberRefreshLayout.setOnLoadmoreListener {
            mPresenter.loadMore()
        }
        memberRefreshLayout.setRefreshHeader(ClassicsHeader(activity))
        memberRefreshLayout.setRefreshFooter(ClassicsFooter(activity))

        with(recycleView) {
            layoutManager = LinearLayoutManager(this@CRMFragment.context)
            mAdapter = CRMAdapter(
                this@CRMFragment.context,
                ArrayList(),
                R.layout.item_view_crm
            )
            // Opens the detail screen for the clicked row, passing the member id as a string taken
            // from the adapter's mData at that position.
            mAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(obj: Any?, position: Int) {
                    MemberDetailActivity.start(
                        this@CRMFragment, mAdapter
                            .mData[position]
                            .id
                            .toString(),
                        1,
                        REQUEST_CODE_MEMBER_DETAIL
                    )
                }
            })
            adapter = mAdapter
        }
    }

    override fun lazyLoad() {
        // Runs setFilterData with the stored state. This applies a filter that a showCRMBy* call
        // saved before the view was prepared.
        setFilterData(mCurQueryType, mCurFilterData)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgVClear -> {
                edtTextSearch.text.clear()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Every keystroke sends the full current text, or an empty string for null, to the
        // presenter.
        mPresenter.updateSearchKeyword(s?.toString() ?: "")
        imgVClear.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun showLoading() {
    }

    /**
     * Ends whichever gesture is active, pull-to-refresh or load-more, once the presenter finishes
     * a request.
     */
    override fun hideLoading() {
        if (memberRefreshLayout.isRefreshing) {
            memberRefreshLayout.finishRefresh()
        }
        if (memberRefreshLayout.isLoading) {
            memberRefreshLayout.finishLoadmore()
        }
    }

    override fun showError(msg: String, errCode: Int) {
        // The previous toast is cancelled so that repeated errors do not queue up one after
        // another.
        mToast?.cancel()
        mToast = showToast(msg)
    }

    override fun setData(memberList: ArrayList<CRMBean.Data.Member>) {
        // An empty list shows the empty state, but the adapter is still updated so the old rows
        // are cleared.
        if (memberList.isEmpty()) {
            mStatusView?.showEmpty()
        } else {
            mStatusView?.showContent()
        }
        mAdapter.updateData(memberList)
    }

    fun setFilterData(
        queryType: CRMContract.Companion.QueryType = CRMContract.Companion.QueryType.NORMAL,
        filterData: ArrayList<CRMContract.Companion.FilterData>
    ) {
        // The state is stored before the presenter call so that a later lazyLoad repeats this same
        // query.
        mCurQueryType = queryType
        mCurFilterData = filterData
        mPresenter.updateFilterData(queryType, filterData)
        refreshView(filterData)
    }

    private fun refreshView(filterData: ArrayList<CRMContract.Companion.FilterData>) {
        // The current labels are moved into the pool first, so removeAllViews does not throw them
        // away.
        for (i in 0 until layoutFilterLabel.childCount) {
            layoutFilterLabel.getChildAt(i)?.let {
                mLabelViewPool.add(it as CRMFilterLabelView)
            }
        }
        layoutFilterLabel.removeAllViews()
        // Entries with an empty desc get no label but are still sent to the presenter. This hides
        // the days entries that showCRMByAdded and showCRMByProtect add.
        filterData.filter { !TextUtils.isEmpty(it.desc) }.forEach { data ->
            val labelView = try {
                // Reuses a pooled view, or creates a new one when the stack is empty.
                mLabelViewPool.pop()
            } catch (e: EmptyStackException) {
                CRMFilterLabelView(context)
            }
            labelView.setData(data)
            labelView.setOnDeleteClick { key ->
                layoutFilterLabel.removeView(labelView)
                // The presenter is told to query again only when the last label is removed. For
                // example, with two labels shown, deleting one leaves one child, so reQuery is
                // false.
                val reQuery = layoutFilterLabel.childCount == 0
                mPresenter.deleteFilter(reQuery, key)
                if (reQuery) {
                    layoutFilterLabel.visibility = View.GONE
                }
                // The deleted view goes back into the pool for later reuse.
                mLabelViewPool.push(labelView)
            }
            layoutFilterLabel.addView(labelView)
        }
        layoutFilterLabel.visibility = if (layoutFilterLabel.childCount == 0) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_ADD_MEMBER -> {
                if (resultCode == Activity.RESULT_OK) {
                    // After a member is added, the fragment resets to a NORMAL query with no
                    // filters, which also clears all labels.
                    setFilterData(filterData = ArrayList())
                }
            }
            REQUEST_CODE_MEMBER_DETAIL -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pool is emptied and the presenter is shut down and then detached.
        mLabelViewPool.clear()
        mPresenter.onDestroy()
        mPresenter.detachView()
    }

    fun showCRMByMemberType(type: Int) { //0:全部，1：潜在学生，2：正式学生
        // Any type other than 1 or 2 leaves the list empty, which means no filter.
        val list = ArrayList<CRMContract.Companion.FilterData>()
        when (type) {
            1 -> list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_TYPE,
                    type,
                    desc = "潜在客户"
                )
            )
            2 -> list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_TYPE,
                    type,
                    desc = "正式会员"
                )
            )
        }
        mCurQueryType = CRMContract.Companion.QueryType.NORMAL
        mCurFilterData = list
        // The filter is only stored if the view is not ready yet. lazyLoad applies it later.
        if (isViewPrepare) {
            lazyLoad()
        }
    }

    fun showCRMByContactDays(days: Int) {
        val list = ArrayList<CRMContract.Companion.FilterData>()
        // When days is 0 or less, no filter is added. A days value of 1 gets its own label; for
        // example, 3 gives a label built as "3" followed by the suffix.
        if (days > 0) {
            val desc = if (days == 1) "今日需联系" else "${days}内需联系"
            list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_CONTACT_DAYS,
                    days,
                    desc = desc
                )
            )
        }
        mCurQueryType = CRMContract.Companion.QueryType.NORMAL
        mCurFilterData = list
        if (isViewPrepare) {
            lazyLoad()
        }
    }

    fun showCRMByAdded(type: Int, days: Int) {
        val list = ArrayList<CRMContract.Companion.FilterData>()
        // The day prefix is combined with the type label below. For example, days 7 gives a prefix
        // of "7日内".
        val desc = if (days == 1) "今日" else "${days}日内"
        when (type) {
            1 -> list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_TYPE,
                    type,
                    desc = "${desc}新增潜在客户"
                )
            )
            2 -> list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_TYPE,
                    type,
                    desc = "${desc}新增正式会员"
                )
            )
        }
        // The created-days entry is always added with an empty desc, so it filters without showing
        // a label. If type is neither 1 nor 2, it is the only entry and no label appears.
        list.add(
            CRMContract.Companion.FilterData(
                CRMContract.KEY_CREATED_DAYS,
                days,
                desc = ""
            )
        )
        // ADDED tells the presenter that this is a newly-added query, not a NORMAL one.
        mCurQueryType = CRMContract.Companion.QueryType.ADDED
        mCurFilterData = list
        if (isViewPrepare) {
            lazyLoad()
        }
    }

    fun showCRMByProtect(type: Int, days: Int) {
        val list = ArrayList<CRMContract.Companion.FilterData>()
        when (type) {
            1 -> list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_DISTRIBUTE_TYPE,
                    type,
                    desc = "会籍保护预警"
                )
            )
            2 -> list.add(
                CRMContract.Companion.FilterData(
                    CRMContract.KEY_DISTRIBUTE_TYPE,
                    type,
                    desc = "私教保护预警"
                )
            )
        }
        // As in showCRMByAdded, the days entry is always added and has no label.
        list.add(
            CRMContract.Companion.FilterData(
                CRMContract.KEY_DISTRIBUTE_DAYS,
                days,
                desc = ""
            )
        )
        // PROTECT selects the protection-warning query in the presenter.
        mCurQueryType = CRMContract.Companion.QueryType.PROTECT
        mCurFilterData = list
        if (isViewPrepare) {
            lazyLoad()
        }
    }
}
