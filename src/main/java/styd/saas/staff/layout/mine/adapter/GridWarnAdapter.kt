/*
 * Shows a grid of labelled counters from two parallel lists, nums and names, that share indexes.
 * The count comes from nums, so names must be at least as long. Each cell reuses a ViewHolder kept
 * in the view's tag and picks its background from its label.
 */
package styd.saas.staff.layout.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.ArrayList

import styd.saas.staff.R

class GridWarnAdapter(private val context: Context,
                      private val nums: ArrayList<String>,
                      private val names: ArrayList<String>) : BaseAdapter() {

  override fun getCount(): Int {
    return nums.size
  }

  override fun getItem(position: Int): Any {
    return nums[position]
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    var holder = ViewHolder()
    var view = convertView
    if (view == null) {
      view = LayoutInflater.from(context).inflate(R.layout.item_frag_mine, parent, false)
      holder.tvName = view.findViewById<TextView>(R.id.tv_grid_name)
      holder.tvNum = view.findViewById<TextView>(R.id.tv_grid_num)
      holder.rlBg = view.findViewById<View>(R.id.layout_container)
      view.tag = holder
    } else {
      holder = view.tag as ViewHolder
    }

    when{
      // The background is picked by comparing the shown label with localized strings, so a label
      // equal to member_protect_prompt gets mine_grid_sec, and a label matching none of the three
      // falls back to the first background.
      names[position] == context.getString(R.string.today_new_potential) -> holder.rlBg.setBackgroundResource(R.mipmap.mine_grid_fir)
      names[position] == context.getString(R.string.member_protect_prompt) -> holder.rlBg.setBackgroundResource(R.mipmap.mine_grid_sec)
      names[position] == context.getString(R.string.coach_protect_prompt) -> holder.rlBg.setBackgroundResource(R.mipmap.mine_grid_thir)
      else -> holder.rlBg.setBackgroundResource(R.mipmap.mine_grid_fir)
    }

    holder.tvName.text = names[position]
    holder.tvNum.text = nums[position]
    // view is non-null here, since a missing convertView was inflated above.
    return view!!
  }

  inner class ViewHolder {
    lateinit var tvName: TextView
    lateinit var tvNum: TextView
    lateinit var rlBg: View
  }
}
