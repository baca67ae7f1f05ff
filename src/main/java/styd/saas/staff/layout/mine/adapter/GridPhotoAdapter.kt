/*
 * Feeds a photo grid where cell 0 is a fixed add-photo cell and each later cell shows
 * data[position - 1]. Cells are recycled through a ViewHolder kept in the view's tag, and taps
 * reach the UserActivity listener with the grid position, not the list index.
 */
package styd.saas.staff.layout.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.util.ArrayList

import styd.saas.staff.R
import styd.saas.staff.layout.mine.UserActivity
import styd.saas.staff.mvp.model.bean.UserPhotoBean

class GridPhotoAdapter(var context: Context, var data: ArrayList<UserPhotoBean.Data>?,
                       var listener: UserActivity.OnDeletePhotoListener) : BaseAdapter() {

  /**
   * One extra cell for the add-photo slot: three photos give a count of 4, and a null list still
   * gives the single add cell.
   */
  override fun getCount(): Int {
    return if (data != null) {
      data!!.size + 1
    } else 1
  }

  override fun getItem(position: Int): Any? {
    var item: Any? = null
    if (position != 0 && data != null) {
      // position 0 is the "add photo" cell
      item = data!![position - 1]
    }
    return item
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
    var holder = ViewHolder()
    var view = convertView
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.item_user_photo, parent, false)
      holder.ivDelete = view.findViewById<ImageView>(R.id.iv_delete)
      holder.ivPhoto = view.findViewById<ImageView>(R.id.iv_photo)
      view.tag = holder
    } else {
      holder = view.tag as ViewHolder
    }
    // Visibility and listeners are set on every call because convertView may come from a cell that
    // showed a photo.
    if (position == 0) {
      holder.ivDelete.visibility = View.GONE
      holder.ivPhoto.setImageResource(R.mipmap.mine_user_add_photo)
      holder.ivPhoto.setOnClickListener { listener.deletePhoto(position) }
    } else {
      holder.ivDelete.visibility = View.VISIBLE
      // The grid position is shifted by one, so position 3 loads data[2].
      Glide.with(context).load(data?.get(position - 1)?.image_url).into(holder.ivPhoto)
      holder.ivDelete.setOnClickListener { listener.deletePhoto(position) }
      holder.ivPhoto.setOnClickListener { listener.bigPhoto(position) }
    }
    return view
  }

  class ViewHolder {
    lateinit var ivPhoto: ImageView
    lateinit var ivDelete: ImageView
  }
}
