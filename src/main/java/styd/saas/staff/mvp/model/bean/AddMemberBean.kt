/*
 * Reply of crm/source: the choices offered when adding a member, namely sales staff with their ids
 * plus the source, property and classification labels.
 */
package styd.saas.staff.mvp.model.bean

data class AddMemberBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    // source、property、classification 的首项为占位
    data class Data(val sales: List<Sale>, val source: List<String>, val property: List<String>, val classification: List<String>)
    data class Sale(val id: Long, val nickname: String)
}
