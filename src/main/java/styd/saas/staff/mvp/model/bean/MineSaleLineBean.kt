/*
 * Reply of stat/line: chart values in data, with their axis labels in categories.
 */
package styd.saas.staff.mvp.model.bean

data class MineSaleLineBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    data class Data(val data: FloatArray, val categories: Array<String>)
}
