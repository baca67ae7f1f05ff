/*
 * Fills the rows of the appointment home list. A "start-end" time string is split across the start
 * and end views, and the end time and separator are hidden when there is no second part.
 * class_type, refined by ptm_flag, chooses the ClassTypeView badge, and fee_type decides whether a
 * pay or free tag appears. The other text fields are copied as they are, and updateData replaces
 * the list in place and redraws.
 */
package styd.saas.staff.layout.appoint.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.AppointBean
import styd.saas.staff.view.ClassTypeView
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

/**
 * 预约首页列表适配器
 */
class AppointAdapter(val context: Context, data: ArrayList<AppointBean.Data>, resId: Int) :
        BaseAdapter<AppointBean.Data>(context, data, resId) {


    fun updateData(newData: ArrayList<AppointBean.Data>) {
        mData.clear()
        mData.addAll(newData)
        notifyDataSetChanged()
    }

    override fun bindData(holder: BaseViewHolder, data: AppointBean.Data, position: Int) {
        //显示时间
        val time = data.time
        // Example: "09:00-10:00" splits into ["09:00","10:00"], and "09:00" into ["09:00"], which
        // hides the end time. A null time becomes "-", which splits into two empty strings, so
        // both views show blank. Any parts after the second are ignored.
        val array = (time ?: "-").split('-')
        // split always returns at least one element, so this check always passes.
        if (array.isNotEmpty()) {
            val startTime = holder.getView(R.id.start_time_tv) as TextView
            startTime.text = array[0]
        }
        val endTime = holder.getView(R.id.end_time_tv) as TextView
        val timeSeparator = holder.getView(R.id.time_separator_tv) as TextView

        // Both branches set visibility explicitly because recycled rows may still carry the
        // previous row's state.
        if (array.size > 1) {
            endTime.text = array[1]
            endTime.visibility = View.VISIBLE
            timeSeparator.visibility = View.VISIBLE
        } else {
            endTime.visibility = View.GONE
            timeSeparator.visibility = View.GONE
        }


        //文本框显示状态及类型
        val pay = data.fee_type

        val payTypeTv = holder.getView(R.id.pay_type_tv) as TextView

        val classTypeView = holder.getView(R.id.class_type_tv) as ClassTypeView
        // Type 1 gets LEAGUE. Type 2 gets MULTI when ptm_flag == 1 and PRIVATE otherwise. Every
        // other value, unknown codes included, gets FOLLOW and never shows a fee tag.
        when (data.class_type) {
            1 -> {

                classTypeView.setType(ClassTypeView.ClassType.LEAGUE)
                // For type 1, only pay == 1 shows the enabled pay tag; any other fee_type hides
                // it.
                if (pay == 1) {
                    payTypeTv.text = context.getString(R.string.pay)
                    payTypeTv.isEnabled = true
                    payTypeTv.visibility = View.VISIBLE
                } else {
                    payTypeTv.visibility = View.GONE
                }


            }
            2 -> {
                if (data.ptm_flag == 1) {
                    classTypeView.setType(ClassTypeView.ClassType.MULTI)
                } else {
                    classTypeView.setType(ClassTypeView.ClassType.PRIVATE)
                }
                // For type 2 the rule is reversed: only pay == 0 shows a tag, the disabled free
                // tag.
                if (pay == 0) {
                    payTypeTv.text = context.getString(R.string.free)
                    payTypeTv.isEnabled = false
                    payTypeTv.visibility = View.VISIBLE
                } else {
                    payTypeTv.visibility = View.GONE
                }

            }
            else -> {
                classTypeView.setType(ClassTypeView.ClassType.FOLLOW)
                payTypeTv.visibility = View.GONE

            }
        }
        val className = holder.getView(R.id.class_name_tv) as TextView
        className.text = data.class_name
        val nickName = holder.getView(R.id.nick_name_tv) as TextView
        nickName.text = data.nickname
        val shopName = holder.getView(R.id.shop_name_tv) as TextView
        shopName.text = data.shop_name

        val applyDesc = holder.getView(R.id.apply_desc) as TextView
        applyDesc.text = data.apply_desc
    }

}
