/*
 * ContractBean carries no code or msg. It is parsed as the contract_info part of MemberDetailBean,
 * with one list for each kind of contract. Unlike the other kinds, Coach rows also carry numeric
 * ids for the course category, shop and coach.
 */
package styd.saas.staff.mvp.model.bean

/**
 * 会员合同：会员卡、储值卡、私教课、柜子
 */
data class ContractBean(val card: List<Card>, val cz_card: List<CzCard>, val coach: List<Coach>, val cabinet: List<Cabinet>) {
    // member_card_type 2 次卡
    data class Card(val card_name: String?, val support_shop_names: String?, val created_time: String?,
                    val active_card_type: String?, val valid: String?, val member_card_type: Int,
                    val total_unit: String?, val apply_limit: String?, val actual_money: String?)
    /**
     * Has the same fields as Card except member_card_type.
     */
    data class CzCard(val card_name: String?, val support_shop_names: String?, val created_time: String?,
                      val active_card_type: String?, val valid: String?,
                      val total_unit: String?, val apply_limit: String?, val actual_money: String?)
    // sub_type 1 多人私教
    data class Coach(val id: Int, val course_cat_id: Int, val shop_id: Int, val coach_id: Int, val sub_type: Int,
                     val course_name: String?, val shop_name: String?, val coach_name: String?, val created_time: String?,
                     val valid: String?, val total_unit: String?, val apply_limit: String?, val actual_money: String?)
    /**
     * Cabinet rows use shop_name in place of support_shop_names and add cabinet_number.
     */
    data class Cabinet(val card_name: String?, val shop_name: String?, val created_time: String?, val valid: String?,
                       val cabinet_number: String?, val actual_money: String?)
}
