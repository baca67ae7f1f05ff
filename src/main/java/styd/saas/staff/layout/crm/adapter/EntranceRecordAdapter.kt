/*
 * Shows a member's entrance records, one row per visit with shop, card product, unit, entry and
 * leave times and cabinet number, each copied straight into its text view.
 */
package styd.saas.staff.layout.crm.adapter

import android.content.Context
import android.widget.TextView
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.EntranceRecordBean
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

/**
 * 会员进场记录列表
 *
 */
class EntranceRecordAdapter(val context: Context, data: ArrayList<EntranceRecordBean.Data.EntranceRecord>, resId: Int) :
        BaseAdapter<EntranceRecordBean.Data.EntranceRecord>(context, data, resId) {
    fun updateData(newData: ArrayList<EntranceRecordBean.Data.EntranceRecord>) {
        // Replaces the base adapter's list in place and redraws, so the argument must be a
        // different list from the one being cleared.
        mData.clear()
        mData.addAll(newData)
        notifyDataSetChanged()
    }

    override fun bindData(holder: BaseViewHolder, data: EntranceRecordBean.Data.EntranceRecord, position: Int) {
        // No field is formatted or checked for empty values here.
        holder.run {
            (getView(R.id.tvEntranceShop) as TextView).text = data.shop_name
            (getView(R.id.tvEntranceCard) as TextView).text = data.product_name
            (getView(R.id.tvEntranceCount) as TextView).text = data.unit
            (getView(R.id.tvEntranceRecordTime) as TextView).text = data.enter_time
            (getView(R.id.tvEntranceLeaveTime) as TextView).text = data.leave_time
            (getView(R.id.tvEntranceCabinet) as TextView).text = data.cabinet_number
        }
    }
}
