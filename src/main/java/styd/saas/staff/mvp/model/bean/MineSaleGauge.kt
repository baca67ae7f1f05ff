/*
 * Reply of stat/gauge, in which task_money and percent arrive as strings rather than numbers.
 */
package styd.saas.staff.mvp.model.bean

data class MineSaleGauge(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val task_money: String, val percent: String)
}
