/*
 * View contract for presenters: report errors and toggle loading.
 */
package styd.saas.staff.base

interface IBaseView{

    fun showError(errMsg: String,errCode: Int)

    fun showLoading()

    fun hideLoading()

}
