/*
 * Reply of appoint/list: one Data row per appointment, where most display texts are nullable and
 * class_type picks the kind of appointment.
 */
package styd.saas.staff.mvp.model.bean

/**
 * data is an ArrayList, so callers can add or remove rows in place.
 */
data class AppointBean(val code: Int, val msg: String, val data: ArrayList<Data>, val req_id: String) {
    // class_type 1 团课 2 私教，其它为跟进
    data class Data(val id: Int,
                    val class_type: Int,
                    val class_name: String?,
                    val fee_type: Int,
                    val ptm_flag: Int,
                    val time: String?,
                    val nickname: String?,
                    val shop_name: String?,
                    val apply_desc: String?)
}
