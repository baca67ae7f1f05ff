/*
 * Reply of crm/list: one page of members, each with an id, display name, photo, type code, sex
 * code and protect_days as text.
 */
package styd.saas.staff.mvp.model.bean

data class CRMBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val member_list: List<Member>) {
        data class Member(val id: Int,
                          val nickname: String?,
                          val photo: String?,
                          val type: Int,
                          val sex: Int,
                          val protect_days: String?)
    }
}
