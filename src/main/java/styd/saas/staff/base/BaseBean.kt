/*
 * Common response envelope: status code, message and request id.
 */
package styd.saas.staff.base

data class BaseBean(
    var code: Int,
    var msg: String,
    var req_id: String
)
