/*
 * Shows a member's contracts as a list inside the member detail screen, using a presenter passed
 * in through bindPresenter. lazyLoad asks the presenter for the contract data. refreshView then
 * reads that data back, gives it to the adapter, and switches the status view between empty and
 * content. Row clicks for booking a private course go back to the same presenter.
 */
package styd.saas.staff.layout.crm

import android.support.v7.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_contract_info.view.*

import styd.saas.staff.R
import styd.saas.staff.layout.crm.adapter.ContractInfoAdapter
import styd.saas.staff.mvp.contract.MemberDetailContract
import styd.saas.staff.mvp.model.bean.ContractBean

class ContractInfoFragment : MemberDetailContract.MemberDetailFragment() {

    override fun initView() {
        mStatusView = view!!.multiple
        view!!.recycleView.run {
            layoutManager = LinearLayoutManager(this@ContractInfoFragment.context)
            // The adapter starts with no data and is filled later by refreshView.
            mAdapter = ContractInfoAdapter(this@ContractInfoFragment.context, null)
            // Each booking tap passes that row's item to the shared presenter.
            mAdapter.setOnAppointPrivateClick {
                mPresenter.bookPrivateCourse(it)
            }
            adapter = mAdapter
        }
    }

    override fun lazyLoad() {
        // 2 selects the contract data
        mPresenter.requestData(2)
    }

    private lateinit var mAdapter: ContractInfoAdapter
    private lateinit var mPresenter: MemberDetailContract.Presenter

    override fun getLayoutId() = R.layout.fragment_contract_info

    /**
     * This must run before lazyLoad or any click, because mPresenter is lateinit and reading it
     * earlier throws.
     */
    override fun bindPresenter(presenter: MemberDetailContract.Presenter) {
        mPresenter = presenter
    }

    override fun refreshView() {
        val data = mPresenter.getContractInfo()
        // A null result leaves both the adapter and the status view unchanged.
        if (data != null) {
            mAdapter.updateData(data)
            if (isDataEmpty(data)) {
                mStatusView?.showEmpty()
            } else {
                mStatusView?.showContent()
            }
        }
    }

    private fun isDataEmpty(data: ContractBean): Boolean {
        // The data counts as empty only when all four lists are empty; for example, sizes 0, 0, 1
        // and 0 add up to 1, so the content is shown.
        return data.card.size + data.cz_card.size + data.coach.size + data.cabinet.size <= 0
    }
}
