/*
 * Reply of crm/entrance for one member. For each visit it gives the shop, the product and unit
 * used, the enter and leave times and the cabinet number, all as nullable text.
 */
package styd.saas.staff.mvp.model.bean

data class EntranceRecordBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val list: List<EntranceRecord>) {
        data class EntranceRecord(val shop_name: String?,
                                  val product_name: String?,
                                  val unit: String?,
                                  val enter_time: String?,
                                  val leave_time: String?,
                                  val cabinet_number: String?)
    }
}
