/*
 * Holder whose getView finds child views by id through a cache kept per holder, so each id is
 * searched only once.
 */
package styd.saas.staff.view.adapter

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews = SparseArray<View>()

    fun getView(viewId: Int): View = findView(viewId)

    /**
     * JvmName gives the generic overload its own JVM name, because both overloads would otherwise
     * erase to the same signature.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmName("getTypedView")
    fun <T : View> getView(viewId: Int): T = findView(viewId) as T

    // Views are looked up once per holder and cached
    private fun findView(viewId: Int): View = mViews[viewId] ?: itemView.findViewById<View>(viewId).also { mViews.put(viewId, it) }
}
