/*
 * Binds each sign-up entry of an appointment to a list row: the member photo loads through Glide
 * with a default icon shown until it arrives, followed by the sign-in state, nickname, title and a
 * valid-to line. Taps on the row's more icon are passed to the onMoreClick callback. updateData
 * replaces the adapter's whole list in place.
 */
package styd.saas.staff.layout.appoint.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.AppointDetailBean
import styd.saas.staff.view.CircleImageView
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

/**
 * 预约报名会员列表适配器
 */
class ApplyAdapter(context: Context, data: ArrayList<AppointDetailBean.Data.Apply>, resId: Int) :
        BaseAdapter<AppointDetailBean.Data.Apply>(context, data, resId) {

    /**
     * Defaults to a no-op, so a tap before any listener is set does nothing; the callback receives
     * the entry bound to the tapped row.
     */
    var onMoreClick: (AppointDetailBean.Data.Apply) -> Unit = {}
    /**
     * The property already generates a JVM setter named setOnMoreClick with the same signature, so
     * JvmName renames this function to avoid the clash.
     */
    @JvmName("setOnMoreClickListener") fun setOnMoreClick(f: (AppointDetailBean.Data.Apply) -> Unit) { onMoreClick = f }

    /**
     * Refills the existing list instead of swapping it, so the base adapter keeps the same
     * reference, then redraws every row.
     */
    fun updateData(newData: ArrayList<AppointDetailBean.Data.Apply>) {
        mData.clear()
        mData.addAll(newData)
        notifyDataSetChanged()
    }

    override fun bindData(holder: BaseViewHolder, data: AppointDetailBean.Data.Apply, position: Int) {
        val icon:CircleImageView= holder.getView(R.id.member_icon_imgV) as CircleImageView
        Glide.with(mContext)
                .load(data.photo)
                .apply(RequestOptions()
                        .placeholder(R.mipmap.ic_member_icon_default))
                .into(icon)
        val attendanceStateTv: TextView = holder.getView(R.id.attendance_state_tv) as TextView

        // Only is_checkin == 1 counts as signed in; any other value shows the not-signed-in text
        // on a disabled view.
        attendanceStateTv.isEnabled = data.is_checkin == 1
        attendanceStateTv.text = mContext.getString(if (data.is_checkin == 1) R.string.have_signed_in else R.string.not_sign_in)
        val nickNameTv: TextView = holder.getView(R.id.member_nickname_tv) as TextView
        nickNameTv.text = data.nickname
        val labelTv: TextView = holder.getView(R.id.label_tv) as TextView
        labelTv.text = data.title
        val periodOfValidityTv: TextView = holder.getView(R.id.period_of_validity_tv) as TextView
        periodOfValidityTv.text = mContext.getString(R.string.period_of_validity_to) + " " + data.valid_to
        val moreImgV: ImageView = holder.getView(R.id.more_imgV) as ImageView
        // The listener is set again on every bind, so a recycled row always reports the entry it
        // currently shows.
        moreImgV.setOnClickListener {
            onMoreClick.invoke(data)
        }
    }

}
