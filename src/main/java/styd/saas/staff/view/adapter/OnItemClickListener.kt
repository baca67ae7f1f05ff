/*
 * Callback that BaseAdapter calls with a tapped row's item and its current position.
 */
package styd.saas.staff.view.adapter

interface OnItemClickListener {
    fun onItemClick(obj: Any?, position: Int)
}
