/*
 * Reply of msg/count, which holds only the number of unread messages.
 */
package styd.saas.staff.mvp.model.bean

data class MsgBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val not_read_count: Int)
}
