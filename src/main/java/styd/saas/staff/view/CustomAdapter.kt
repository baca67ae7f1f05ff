/*
 * Adapts any list to rows of centered gray text, one row per element, showing each element's
 * toString. getView builds a TextView only when no recycled view is given and otherwise reuses the
 * one passed in. The row height comes from a dimension resource.
 */
package styd.saas.staff.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.TextView

import styd.saas.staff.R

class CustomAdapter<T>(val context: Context, val data: List<T>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: TextView?
        if (convertView == null) {
            view = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(context.resources.getColor(R.color.gray_text))
                textSize = 16f
                setBackgroundResource(R.color.color_white)
                layoutParams = AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    context.resources.getDimension(R.dimen.item_dialog_select_height).toInt()
                )
            }
        } else {
            // Assumes a recycled row is a TextView built above; any other view type makes the cast
            // throw.
            view = convertView as TextView
        }
        view.text = getItem(position)
        return view
    }

    override fun getItem(position: Int): String {
        // Out-of-range positions give an empty string; with two items, getItem(5) returns "".
        return if (position < data.size && position >= 0) data[position].toString() else ""
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
