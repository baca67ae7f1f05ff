/*
 * Reply of msg/list: one page of notices, each with a type code, its type_name, and optional texts
 * for the member, shop, card, device and staff.
 */
package styd.saas.staff.mvp.model.bean

data class NoticeBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    /**
     * Every text field is nullable, so a notice may fill only some of them.
     */
    data class Data(val notice_list: List<NoticeRecord>) {
        // type 6 硬件消息
        data class NoticeRecord(val type: Int,
                                val type_name: String?,
                                val title: String?,
                                val member_mobile: String?,
                                val shop_name: String?,
                                val card_name: String?,
                                val device_name: String?,
                                val coach_name: String?,
                                val sales_name: String?,
                                val created_time: String?,
                                val entrance_time: String?)
    }
}
