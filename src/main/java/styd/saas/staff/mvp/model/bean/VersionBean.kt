/*
 * Reply of app/version; AboutPresenter compares data.code with the installed versionCode.
 */
package styd.saas.staff.mvp.model.bean

data class VersionBean(val code: Int, val msg: String, val data: Data, val req_id: String) {
    // force 1 强制更新，url 为安装包地址
    data class Data(val code: Int, val name: String, val force: Int, val url: String)
}
