/*
 * Shows the shop list, marking the row whose shop_id equals the held shopId as selected and
 * putting a check icon at its end. updateData swaps the rows and the selection together, while
 * updateShopId moves only the mark. Both redraw every row.
 */
package styd.saas.staff.layout.mine.adapter

import android.content.Context
import android.widget.TextView
import styd.saas.staff.R
import styd.saas.staff.mvp.model.bean.ShopBean
import styd.saas.staff.view.adapter.BaseAdapter
import styd.saas.staff.view.adapter.BaseViewHolder

/**
 * 门店列表adapter
 */
class ShopAdapter(val context: Context, val data: ArrayList<ShopBean.Data.Shop>, var shopId: Long, val resId: Int)
    : BaseAdapter<ShopBean.Data.Shop>(context, data, resId) {
    fun updateData(newData: ArrayList<ShopBean.Data.Shop>, newShopId: Long) {
        // The list passed to the constructor is emptied and refilled in place, not replaced with a
        // new list.
        data.clear()
        data.addAll(newData)
        shopId = newShopId
        notifyDataSetChanged()
    }

    fun updateShopId(newShopId: Long) {
        shopId = newShopId
        notifyDataSetChanged()
    }

    override fun bindData(holder: BaseViewHolder, data: ShopBean.Data.Shop, position: Int) {
        holder.getView(R.id.tvShopName).let {
            val tvShopName = it as TextView
            tvShopName.text = data.name
            tvShopName.isSelected = shopId == data.shop_id
            // A resource id of 0 means no end drawable, so unselected rows show no icon.
            val drawableEnd = if (shopId == data.shop_id) R.mipmap.ic_check else 0
            tvShopName.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableEnd, 0)

        }
    }


}
