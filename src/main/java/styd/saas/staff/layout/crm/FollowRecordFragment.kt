/*
 * Lists a member's follow records on the member detail screen, with no refresh or paging. lazyLoad
 * asks the presenter for request type 3. refreshView reads the result with getFollowInfo, gives it
 * to the adapter and chooses between the empty and content states. bindPresenter must run first,
 * because mPresenter is lateinit.
 */
package styd.saas.staff.layout.crm

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import styd.saas.staff.R
import styd.saas.staff.layout.crm.adapter.FollowRecordAdapter
import styd.saas.staff.mvp.contract.MemberDetailContract
import styd.saas.staff.mvp.model.bean.MemberDetailBean

class FollowRecordFragment : MemberDetailContract.MemberDetailFragment() {
    private lateinit var mPresenter: MemberDetailContract.Presenter
    private lateinit var mAdapter: FollowRecordAdapter
    override fun bindPresenter(presenter: MemberDetailContract.Presenter) {
        mPresenter = presenter
    }

    override fun initView(){
        mStatusView = view!!.findViewById(R.id.multiple)
        view!!.findViewById<RecyclerView>(R.id.recycleView).layoutManager = LinearLayoutManager(context)
        // The adapter starts empty and gets rows only from refreshView.
        mAdapter = FollowRecordAdapter(context, ArrayList<MemberDetailBean.FollowInfo>(), R.layout.item_view_follow_record)
        view!!.findViewById<RecyclerView>(R.id.recycleView).adapter = mAdapter
    }


    override fun lazyLoad() {
        // request type 3 loads the follow records
        mPresenter.requestData(3)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_record
    }

    /**
     * Works like the entrance list's refreshView, but has no spinner to close because no refresh
     * listeners are set here.
     */
    override fun refreshView() {
        val followInfo = mPresenter.getFollowInfo()
        mAdapter.updateData(followInfo)
        if(followInfo.isEmpty()){
            mStatusView?.showEmpty()
        }else{
            mStatusView?.showContent()
        }
    }
}
