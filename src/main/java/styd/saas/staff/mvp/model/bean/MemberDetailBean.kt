/*
 * Reply of crm/detail. Data keeps one slot for each detail section, namely member_info,
 * contract_info and follow_info, next to common_info and access. Those section slots are var, so a
 * later reply fetched with another type value can be stored into the same Data object.
 */
package styd.saas.staff.mvp.model.bean

/**
 * type 1 返回 member_info，2 返回 contract_info，3 返回 follow_info；common_info 与 access 每次都返回
 */
data class MemberDetailBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    /**
     * contract_info and follow_info are nullable, which matches replies whose type leaves them
     * out.
     */
    data class Data(var member_info: MemberInfo,
                    var common_info: CommonInfo,
                    val access: Access,
                    var contract_info: ContractBean?,
                    var follow_info: ArrayList<FollowInfo>?)

    // type 1 潜客 2 会员
    data class CommonInfo(val photo: String?, val nickname: String?, val type: Int, val sex: Int,
                          val follow_times: Int, val mobile: String?)

    // 1 有权限
    data class Access(val join: Int, val sale: Int, val coach: Int, val coach_order_flag: Boolean)

    /**
     * Only the nickname is kept for each assigned sales person or coach.
     */
    data class Person(val nickname: String)

    /**
     * id and name pairs offered as ethnicity choices, with the member's own ethnicity held as an
     * Int beside them.
     */
    data class EthnicityInfo(val id: Int, val name: String)

    /**
     * Several Int codes come with a list of labels returned beside them: source_channel with
     * source_channel_ary, channel_property with channel_property_ary, ethnicity with
     * ethnicity_mapping, and likewise fit_purpose, marital_status and children_status.
     */
    data class MemberInfo(val sale_info: List<Person>,
                          val coach_info: List<Person>,
                          val sex: Int,
                          val birthday: String?,
                          val source_channel: Int,
                          val source_channel_ary: List<String>,
                          val channel_property: Int,
                          val channel_property_ary: List<String>,
                          val ethnicity: Int,
                          val ethnicity_mapping: List<EthnicityInfo>,
                          val occupation: String?,
                          val fit_purpose: Int,
                          val fit_purpose_mapping: List<String>,
                          val marital_status: Int,
                          val marital_status_mapping: List<String>,
                          val children_status: Int,
                          val children_status_mapping: List<String>,
                          val note: String?)

    // contact_status "1" 已接通；contact_result "1" 成功 "0" 失败
    data class FollowInfo(val created_time: String,
                          val ops_name: String?,
                          val purpose: String?,
                          val contact_status: String,
                          val contact_status_desc: String?,
                          val next_contact: String?,
                          val contact_result: String,
                          val contact_result_desc: String?,
                          val follow_desc: List<String>,
                          val content: String?)
}
