/*
 * Reply of entrance/list: one page of entrance records with member, staff and shop texts, plus a
 * search_conditions object.
 */
package styd.saas.staff.mvp.model.bean

data class EntranceBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    /**
     * type and member_type are codes; member_sex is also an Int, and no mapping for it is given
     * here.
     */
    data class Data(val list: List<EntranceRecord>, val search_conditions: SearchCondition) {
        // type 8 临时到访 9 会员入场 10 活动入场；member_type 1 潜客 2 会员
        data class EntranceRecord(val time: String?,
                                  val type: Int,
                                  val member_avatar: String?,
                                  val member_name: String?,
                                  val member_type: Int,
                                  val member_sex: Int,
                                  val sale_name: String?,
                                  val coach_name: String?,
                                  val shop_name: String?,
                                  val member_mobile: String?)
        class SearchCondition
    }
}
