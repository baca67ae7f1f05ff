/*
 * Shows a member's entrance records in a list that supports pull-to-refresh and load-more, inside
 * the member detail screen. The fragment keeps no records of its own. lazyLoad and the pull
 * gesture call requestEntranceRecordData on the presenter, and scrolling to the end calls
 * loadMoreData. refreshView then reads the current list back with getEntranceRecordInfo.
 * mPresenter is lateinit, so bindPresenter must run before lazyLoad or any gesture reaches it.
 */
package styd.saas.staff.layout.crm

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import styd.saas.staff.R
import styd.saas.staff.layout.crm.adapter.EntranceRecordAdapter
import styd.saas.staff.mvp.contract.MemberDetailContract
import styd.saas.staff.mvp.model.bean.EntranceRecordBean

class EntranceRecordFragment : MemberDetailContract.MemberDetailFragment() {
    /**
     * Set only by bindPresenter; any use before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: MemberDetailContract.Presenter
    private lateinit var mAdapter: EntranceRecordAdapter
    override fun bindPresenter(presenter: MemberDetailContract.Presenter) {
        mPresenter = presenter
    }

    override fun initView(){
        // mStatusView is inherited, and refreshView switches it between the empty and content
        // states.
        mStatusView = view!!.findViewById(R.id.multiple)
        view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)
        // The adapter starts empty; rows arrive only through updateData in refreshView.
        mAdapter = EntranceRecordAdapter(context, ArrayList<EntranceRecordBean.Data.EntranceRecord>(), R.layout.item_view_entrance_record)
        view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter
        // The pull-down gesture asks again for the first set of records, and refreshView later
        // closes the header spinner.
        view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(layout: RefreshLayout) {
                mPresenter.requestEntranceRecordData()
            }
        })
        // Scrolling past the end asks the presenter for more records, and refreshView later closes
        // the footer spinner.
        view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).setOnLoadmoreListener(object :OnLoadmoreListener{
            override fun onLoadmore(layout: RefreshLayout) {
                mPresenter.loadMoreData()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).setRefreshHeader(ClassicsHeader(activity))
        view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).setRefreshFooter(ClassicsFooter(activity))
        view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)
    }


    /**
     * The first request happens here, not in initView, so records load only when the base class
     * calls lazyLoad.
     */
    override fun lazyLoad() {
        mPresenter.requestEntranceRecordData()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_entrance_record
    }

    /**
     * Takes the list from the presenter instead of a parameter, so it shows whatever the last
     * request or load-more left there.
     */
    override fun refreshView() {
        val entranceRecordInfo = mPresenter.getEntranceRecordInfo()
        // Each spinner is finished only while it is active, so one call ends a refresh, a
        // load-more or both without touching an idle one.
        if(view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).isRefreshing){
            view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).finishRefresh()
        }
        if(view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).isLoading){
            view!!.findViewById<SmartRefreshLayout>(R.id.recordRefreshLayout).finishLoadmore()
        }
        mAdapter.updateData(entranceRecordInfo)
        // An empty list shows the empty state even if it came back from a load-more request.
        if(entranceRecordInfo.isEmpty()){
            mStatusView?.showEmpty()
        }else{
            mStatusView?.showContent()
        }
    }
}
