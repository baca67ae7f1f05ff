/*
 * Binds entrance records into list rows built by the shared base adapter, which calls bindData per
 * row. Each bind sets every view's text, icon, visibility and click listener, so a reused row
 * keeps nothing from its earlier record. updateData replaces the list contents in place and
 * refreshes, and phone taps go to the handler given to setOnCallClick.
 */
package styd.saas.staff.layout.mine.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.EntranceBean
import styd.saas.staff.view.CircleImageView
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

class EntranceAdapter(val context: Context,
                      val data: ArrayList<EntranceBean.Data.EntranceRecord>,
                      val resId: Int) : BaseAdapter<EntranceBean.Data.EntranceRecord>(context, data, resId) {

  var onCallClick: (tel: String?) -> Unit = {}
  /**
   * The JVM name is changed because this function's signature would otherwise clash with the
   * setter generated for the onCallClick property; Java callers see setOnCallClickListener.
   */
  @JvmName("setOnCallClickListener") fun setOnCallClick(f: (tel: String?) -> Unit) { onCallClick = f }

  fun updateData(newData: ArrayList<EntranceBean.Data.EntranceRecord>) {
    data.clear()
    data.addAll(newData)
    notifyDataSetChanged()
  }

  /**
   * Inside this method data is the single row record, shadowing the adapter's list property of the
   * same name.
   */
  override fun bindData(holder: BaseViewHolder, data: EntranceBean.Data.EntranceRecord, position: Int) {
    holder.getView<TextView>(R.id.tvEntranceTime).text = String.format(context.getString(R.string.entrance_time_colon), data.time)
    // Types 8, 9 and 10 get their own icons; any other type passes resource id 0, which leaves the
    // image empty.
    holder.getView<ImageView>(R.id.imgVEntranceType).setImageResource(when(data.type) {
      8 -> R.mipmap.ic_temporary_visit
      9 -> R.mipmap.ic_member_entrance
      10 -> R.mipmap.ic_entry_activity
      else -> 0
    })

    Glide.with(mContext).load(data.member_avatar)
        .apply(RequestOptions().placeholder(R.mipmap.ic_member_icon_default)).into(holder.getView<CircleImageView>(R.id.imgVMemberIcon))
    holder.getView<TextView>(R.id.tvMemberName).text = data.member_name

    val tvMemberType = holder.getView<TextView>(R.id.tvMemberType)
    // 1: potential member, 2: official member
    when(data.member_type) {
      1 -> {
        tvMemberType.text = tvMemberType.context.getString(R.string.potential)
        tvMemberType.isEnabled = false
        tvMemberType.visibility = View.VISIBLE
      }
      2 -> {
        tvMemberType.text = tvMemberType.context.getString(R.string.member)
        tvMemberType.isEnabled = true
        tvMemberType.visibility = View.VISIBLE
      }
      else -> {
        tvMemberType.text = ""
        tvMemberType.visibility = View.GONE
      }
    }

    val imgVMemberSex = holder.getView<ImageView>(R.id.imgVMemberSex)
    // A value of 1 shows the male icon, any other positive value the female icon, and 0 or below
    // hides it.
    if (data.member_sex > 0) {
      imgVMemberSex.visibility = View.VISIBLE
      imgVMemberSex.setImageResource(if (data.member_sex == 1) R.mipmap.ic_male else R.mipmap.ic_female)
    } else {
      imgVMemberSex.visibility = View.GONE
    }

    // A null or empty sales name shows the localized none text; the coach line below uses the same
    // fallback.
    holder.getView<TextView>(R.id.tvMemberShip).text = String.format(context.getString(R.string.member_ship_colon), if (data.sale_name.isNullOrEmpty()) context.getString(R.string.none) else data.sale_name)
    holder.getView<TextView>(R.id.tvCoach).text = String.format(context.getString(R.string.coach_colon), if (data.coach_name.isNullOrEmpty()) context.getString(R.string.none) else data.coach_name)
    holder.getView<TextView>(R.id.tvEntranceShop).text = String.format(context.getString(R.string.entrance_shop_colon), data.shop_name)

    // The listener is replaced on each bind so it captures this row's record, and a null mobile is
    // passed on as null.
    holder.getView<ImageView>(R.id.imgVMemberCall).setOnClickListener {
      onCallClick(data.member_mobile)
    }
  }
}
