/*
 * Saves a member's remark. initData stores the member id and the current text, and getRemark
 * returns that text. saveRemark sends a one-entry map under "note" through CRMModel.setMemberInfo.
 * It always shows the server message and closes the screen only on code 200.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.ChangeRemarkContract
import styd.saas.staff.mvp.model.CRMModel
import styd.saas.staff.net.exception.ExceptionHandle

class ChangeRemarkPresenter : BasePresenter<ChangeRemarkContract.View>(),
    ChangeRemarkContract.Presenter {

    private val KEY_NOTE = "note"

    private val mCRMModel by lazy { CRMModel() }

    private var mValue: String = ""
    private var mMemberId: String = ""

    /**
     * Cleared on each save, so a request carries just the note entry.
     */
    private var mDataMap: HashMap<String, String> = HashMap()

    override fun saveRemark(value: String) {
        checkViewAttached()
        mDataMap.clear()
        mDataMap[KEY_NOTE] = value
        val disposable = mCRMModel.setMemberInfo(mMemberId, mDataMap).subscribe({
            mRootView?.apply {
                hideLoading()
                showError(it.msg, 0)
                if (it.code == 200) {
                    goBack(true)
                }
            }
        }, {
            mRootView?.apply {
                hideLoading()
                showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
            }
        })
        addSubscription(disposable)
    }

    /**
     * Call before saveRemark so the request has the member id.
     */
    override fun initData(id: String, value: String) {
        mMemberId = id
        mValue = value
    }

    override fun getRemark(): String {
        return mValue
    }
}
