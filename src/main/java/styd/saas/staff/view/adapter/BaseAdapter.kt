/*
 * Subclasses supply bindData. The adapter inflates the same layout for every row and hands each
 * row its item and position. It also sets a click listener that reports to the one listener
 * registered through setOnItemClickListener.
 */
package styd.saas.staff.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * RecyclerView adapter over mData, one item layout; a tap on a row reports its item and position.
 */
abstract class BaseAdapter<T>(var mContext: Context, var mData: ArrayList<T>, private val mLayoutId: Int) :
        RecyclerView.Adapter<BaseViewHolder>() {

    private var mItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false))

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindData(holder, mData[position], position)
        holder.itemView.setOnClickListener {
            // Reads the holder's current position at click time rather than the bound one, and
            // ignores the click when that position is -1 or past the end of the list.
            val pos = holder.adapterPosition
            if (pos in 0 until mData.size) mItemClickListener?.onItemClick(mData[pos], pos)
        }
    }

    override fun getItemCount(): Int = mData.size

    abstract fun bindData(holder: BaseViewHolder, data: T, position: Int)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mItemClickListener = listener
    }
}
