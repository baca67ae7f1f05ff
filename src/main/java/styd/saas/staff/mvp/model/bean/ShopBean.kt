/*
 * Reply of shop/list. toString returns name, so an ArrayAdapter lists the shops by name.
 */
package styd.saas.staff.mvp.model.bean

data class ShopBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val shops: List<Shop>) {
        data class Shop(val shop_id: Long, val name: String) {
            override fun toString() = name
        }
    }
}
