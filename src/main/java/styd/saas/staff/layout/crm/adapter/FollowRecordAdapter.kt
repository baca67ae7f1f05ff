/*
 * Binds follow-up records for a member: creator and time, purpose, contact status and result with
 * matching icons, next contact date, description lines and content. updateData swaps the base list
 * in place before a full redraw.
 */
package styd.saas.staff.layout.crm.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.MemberDetailBean.FollowInfo
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

/**
 * 跟进记录列表
 *
 */
class FollowRecordAdapter(val context: Context, data: ArrayList<FollowInfo>, resId: Int) :
        BaseAdapter<FollowInfo>(context, data, resId) {
    fun updateData(newData: ArrayList<FollowInfo>) {
        mData.clear()
        mData.addAll(newData)
        notifyDataSetChanged()
    }

    override fun bindData(holder: BaseViewHolder, data: FollowInfo, position: Int) {
        // The header is created_time followed by the operator name in parentheses, e.g. "t(op)".
        holder.run {
            (getView(R.id.tvCreateInfo) as TextView).text =
                    (data.created_time + "(${data.ops_name})")
            (getView(R.id.tvPurpose) as TextView).text = data.purpose
            (getView(R.id.tvConnectStatus) as TextView).run {
                text = data.contact_status_desc
                // Only the string "1" gets the connected icon; any other value, including null,
                // gets the unconnected one.
                setCompoundDrawablesWithIntrinsicBounds(if (data.contact_status == "1") R.mipmap.ic_connect else R.mipmap.ic_unconnect, 0, 0, 0)
            }
            (getView(R.id.tvNextConnect) as TextView).text =
                    if (TextUtils.isEmpty(data.next_contact)) context.getString(R.string.none) else data.next_contact
            (getView(R.id.tvContactResult) as TextView).run {
                text = data.contact_result_desc
                // The tick appears only for "1"; every other value gets the cross.
                setCompoundDrawablesWithIntrinsicBounds(if (data.contact_result == "1") R.mipmap.ic_appoint_tick else R.mipmap.ic_appoint_fork,
                        0, 0, 0)
            }
            data.follow_desc.let {
                val stringBuilder = StringBuilder()
                // Joins the lines with a line break between them and none after the last:
                // ["a","b"] gives "a", a break, then "b", and an empty list gives empty text.
                it.forEachIndexed({ index, s ->
                    if (index == it.size - 1)
                        stringBuilder.append(s)
                    else {
                        stringBuilder.append(s)
                        stringBuilder.appendln()
                    }
                })
                (getView(R.id.tvFollowDesc) as TextView).text = stringBuilder.toString()
            }
            (getView(R.id.imgVAppointState) as ImageView).run {
                // Only "0" shows the failed image; every other value shows the success image.
                setImageResource(if (data.contact_result == "0") R.mipmap.ic_appoint_failed else R.mipmap.ic_appoint_succeed)
            }
            (getView(R.id.tvContent) as TextView).text = data.content
        }
    }
}
