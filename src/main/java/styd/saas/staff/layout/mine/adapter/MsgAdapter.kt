/*
 * Binds notice records into list rows through the shared base adapter, with updateData replacing
 * the list contents in place and refreshing. Every text view is written on each bind, so a reused
 * row never keeps values from a previous notice.
 */
package styd.saas.staff.layout.mine.adapter

import android.content.Context
import android.widget.TextView

import java.util.ArrayList

import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.NoticeBean
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

class MsgAdapter(val context: Context,
                 val data: ArrayList<NoticeBean.Data.NoticeRecord>,
                 val resId: Int)
  : BaseAdapter<NoticeBean.Data.NoticeRecord>(context, data, resId) {

  var onCallClick: (tel: String?) -> Unit = {}

  fun updateData(newData: ArrayList<NoticeBean.Data.NoticeRecord>) {
    data.clear()
    data.addAll(newData)
    notifyDataSetChanged()
  }

  /**
   * Here data is the single notice record, shadowing the adapter's list property of the same name.
   */
  override fun bindData(holder: BaseViewHolder, data: NoticeBean.Data.NoticeRecord, position: Int) {
    // tv_type and its left icon are filled only for type 6, and cleared for a recycled row.
    if (data.type == 6) {
      holder.getView<TextView>(R.id.tv_type).text = data.type_name
      holder.getView<TextView>(R.id.tv_type).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_hardware, 0, 0, 0)
    } else {
      holder.getView<TextView>(R.id.tv_type).text = ""
      holder.getView<TextView>(R.id.tv_type).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }
    holder.getView<TextView>(R.id.tvTitle).text = data.title
    holder.getView<TextView>(R.id.tvPhone).text = data.member_mobile
    holder.getView<TextView>(R.id.tvShop).text = data.shop_name
    holder.getView<TextView>(R.id.tvConsume).text = data.card_name
    // tvType is a different view from tv_type above and shows the device name, not the notice
    // type.
    holder.getView<TextView>(R.id.tvType).text = data.device_name
    holder.getView<TextView>(R.id.tvCoach).text = data.coach_name
    holder.getView<TextView>(R.id.tvMembership).text = data.sales_name
    holder.getView<TextView>(R.id.tv_time).text = data.created_time
    holder.getView<TextView>(R.id.tvEnterTime).text = data.entrance_time
  }
}
