/*
 * Binds a list of CRM members into rows showing photo, nickname, a membership tag, a sex icon and
 * protection-period days. Callers replace the whole list through updateData, which mutates the
 * same list handed to the base adapter and then redraws every row.
 */
package styd.saas.staff.layout.crm.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.CRMBean
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

/**
 * 私教CRM列表适配器
 *
 */
class CRMAdapter(val context: Context, val dataArray: ArrayList<CRMBean.Data.Member>, val resId: Int) :
        BaseAdapter<CRMBean.Data.Member>(context, dataArray, resId) {
    /**
     * The argument must not be this adapter's own list, since clearing it first would leave
     * nothing to copy back.
     */
    fun updateData(data:ArrayList<CRMBean.Data.Member>){
        dataArray.clear()
        dataArray.addAll(data)
        notifyDataSetChanged()
    }
    override fun bindData(holder: BaseViewHolder, data: CRMBean.Data.Member, position: Int) {
        // Glide shows the default member icon while the photo loads.
        data.let { crmData ->
            Glide.with(mContext)
                    .load(crmData.photo)
                    .apply(RequestOptions()
                            .placeholder(R.mipmap.ic_member_icon_default))
                    .into(holder.getView(R.id.imgVMemberIcon) as ImageView)
            (holder.getView(R.id.tvMemberName) as TextView).text = crmData.nickname
            (holder.getView(R.id.tvMemberType) as TextView).run {
                // Every branch sets visibility because rows are recycled: type 1 shows a disabled
                // potential tag, type 2 an enabled member tag, and any other value clears and
                // hides it.
                when (crmData.type) {
                    1 -> { //没购买私教的会员
                        text = context.getString(R.string.potential)
                        isEnabled = false
                        visibility = View.VISIBLE
                    }
                    2 -> { //购买了私教的会员
                        text = context.getString(R.string.member)
                        isEnabled = true
                        visibility = View.VISIBLE
                    }
                    else ->{
                        text = ""
                        visibility = View.GONE
                    }
                }
            }
            (holder.getView(R.id.imgVMemberSex) as ImageView).run {
                // Only positive values show an icon; 1 is male and any other positive value, such
                // as 2, is female, while 0 or below hides the icon.
                if (crmData.sex > 0) {
                    visibility = View.VISIBLE
                    setImageResource(if (crmData.sex == 1) R.mipmap.ic_male else R.mipmap.ic_female)
                } else {
                    visibility = View.GONE
                }
            }
            //绑定保护期天数
            (holder.getView(R.id.tvProtectDay) as TextView).text = crmData.protect_days
        }
    }
}
