/*
 * Holds a login reply whose code, msg and req_id wrap a nested Data record for the signed-in staff
 * member.
 */
package styd.saas.staff.mvp.model.bean

import java.io.Serializable

/**
 * All four properties are non-null vars, so a Data value is required at construction; only the
 * nested Data, not this class, implements Serializable.
 */
data class LoginBean(var code: Int, var msg: String, var data: Data, var req_id: String) {

    /**
     * Every field is a non-null val, so changing one needs copy(); flags such as is_coach and
     * is_admin are stored as Int, not Boolean.
     */
    data class Data(
            val id: Long,
            val uid: Long,
            val employee_id: String,
            val nickname: String,
            val realname: String,
            val mobile: String,
            val avatar: String,
            val sex: Int,
            val position: Int,
            val is_coach: Int,
            val stat_report_limit: Int,
            val team_price: Int,
            val coach_price: Int,
            val coach_class_order_limit: Int,
            val intro: String,
            val signature: String,
            val working_time: String,
            val good_at_tags: String,
            val login_status: Int,
            val login_name: String,
            val login_pwd: String,
            val is_admin: Int,
            val entry_date: String,
            val job_status: Int,
            val display_status: Int,
            val salt: String,
            val status: Int,
            val weight: Int,
            val last_view_notice_time: String,
            val last_active_time: String,
            val updated_time: String,
            val created_time: String,
            val is_union_admin: Int,
            val token: String,
            val classify_type: Int
    ) : Serializable

}
