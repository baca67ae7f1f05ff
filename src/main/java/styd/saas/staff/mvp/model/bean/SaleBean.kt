/*
 * Reply of sale/list. toString returns name, so any view that renders items through toString, such
 * as ArrayAdapter, shows the name.
 */
package styd.saas.staff.mvp.model.bean

data class SaleBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val sales: List<Sale>) {
        data class Sale(val sales_id: Long, val name: String) {
            override fun toString() = name
        }
    }
}
