/*
 * Reply of qiniu/token: a list of key and token pairs used for uploading to Qiniu.
 */
package styd.saas.staff.mvp.model.bean

data class QiNiuKeybBean(val code: Int, val msg: String, val data: List<Data>, val req_id: String) {
    // 七牛上传用的 key 与 token
    data class Data(val key: String, val token: String)
}
