/*
 * Holds the add-member form in memory and submits it. The constructor seeds the sex choices, and
 * requestData fills mSelectorMap with display lists for salesmen, source, property and
 * classification, which the view reads through getSelectorArray. Each pick or typed value goes
 * through updateDataMap into mDataMap, and saveData checks required fields there before posting
 * the whole map. A salesman pick can only be mapped once requestData has succeeded, since
 * mSalesmenArray starts empty.
 */
package styd.saas.staff.mvp.presenter

import android.text.TextUtils
import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.AddMemberContract
import styd.saas.staff.mvp.model.CRMModel
import styd.saas.staff.mvp.model.bean.AddMemberBean
import styd.saas.staff.net.exception.ExceptionHandle

class AddMemberPresenter : BasePresenter<AddMemberContract.View>(), AddMemberContract.Presenter {

    private val mCRMModel: CRMModel by lazy { CRMModel() }

    /**
     * Kept in the same order as the salesman names in the selector, so a picked index addresses
     * the matching salesman here.
     */
    private val mSalesmenArray = ArrayList<AddMemberBean.Sale>()
    private val mSelectorMap = HashMap<String, ArrayList<String>>()
    private val mDataMap = HashMap<String, String>()

    init {
        mSelectorMap.put(AddMemberContract.KEY_SEX, arrayListOf("男", "女"))

    }

    override fun requestData() {
        checkViewAttached()
        val disposable = mCRMModel.getMemberSource()
                .subscribe({
                    // A response with any other code leaves the selector lists unchanged and shows
                    // nothing.
                    if (it.code == 200) {
                        handleData(it)
                    }
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                })
        addSubscription(disposable)
    }

    private fun handleData(addMemberBean: AddMemberBean) {
        mSalesmenArray.clear()
        mSalesmenArray.addAll(addMemberBean.data.sales)

        val list = ArrayList<String>()
        // map is used only for its side effect of copying each nickname, in order, into list.
        mSalesmenArray.map { list.add(it.nickname) }
        mSelectorMap.put(AddMemberContract.KEY_SALES_ID, list)

        // The first server entry is dropped, so shown index i is server index i+1, and
        // updateDataMap stores "i+1".
        mSelectorMap.put(AddMemberContract.KEY_SOURCE_CHANEL, ArrayList(addMemberBean.data.source.drop(1)))
        mSelectorMap.put(AddMemberContract.KEY_CHANEL_PROPERTY, ArrayList(addMemberBean.data.property.drop(1)))
        mSelectorMap.put(AddMemberContract.KEY_CLASSIFICATION, ArrayList(addMemberBean.data.classification.drop(1)))
    }

    override fun getSelectorArray(key: String): ArrayList<String> {
        var result = ArrayList<String>()
        try {
            // A key that was never put yields null, the !! throws, and the catch keeps the fresh
            // empty list, so the view gets an empty selector.
            result = mSelectorMap.get(key)!!
        } catch (e: Exception) {
        }
        return result
    }

    override fun updateDataMap(key: String, index: Int, value: String) {
        //选项值为下标加1（如性别女在列表中第二个，值为2），销售员则取其ID
        var storedValue = value
        // For KEY_SALES_ID, index must fall within mSalesmenArray. Name, mobile and note keep the
        // text passed in, and a later call for the same key replaces the earlier value.
        when (key) {
            AddMemberContract.KEY_SALES_ID -> storedValue = mSalesmenArray[index].id.toString()
            AddMemberContract.KEY_NAME -> {}
            AddMemberContract.KEY_MOBILE -> {}
            AddMemberContract.KEY_NOTE -> {}
            else -> storedValue = "" + (index + 1)
        }
        mDataMap.put(key, storedValue)
    }

    override fun saveData() {
        if (checkValidity()) {
            pushToServer()
        }
    }

    private fun checkValidity(): Boolean {
        if (mRootView == null) return true
        // Checks run in form order and stop at the first failure, so one tip is shown per save
        // attempt.
        if (TextUtils.isEmpty(mDataMap[AddMemberContract.KEY_NAME])) {
            mRootView?.showTip(R.string.please_input_member_name)
            return false
        }
        if (TextUtils.isEmpty(mDataMap[AddMemberContract.KEY_SEX])) {
            mRootView?.showTip(R.string.please_select_sex)
            return false
        }
        val mobile = mDataMap[AddMemberContract.KEY_MOBILE]
        if (TextUtils.isEmpty(mobile)) {
            mRootView?.showTip(R.string.please_input_member_phone_number)
            return false
        } else {
            // mobile is non-empty here, so the !! cannot throw. A number passes with at least 11
            // characters and a leading 1; a 10-character number starting with 1 fails on length.
            if (mobile?.length!! < 11 || !mobile.startsWith('1')) {
                mRootView?.showTip(R.string.please_input_correct_mobile)
                return false
            }
        }
        if (TextUtils.isEmpty(mDataMap[AddMemberContract.KEY_SALES_ID])) {
            mRootView?.showTip(R.string.please_select_salesmen)
            return false
        }

        if (TextUtils.isEmpty(mDataMap[AddMemberContract.KEY_SOURCE_CHANEL])) {
            mRootView?.showTip(R.string.please_select_source_chanel)
            return false
        }

        if (TextUtils.isEmpty(mDataMap[AddMemberContract.KEY_CHANEL_PROPERTY])) {
            mRootView?.showTip(R.string.please_select_chanel_property)
            return false
        }

        return true
    }

    private fun pushToServer() {
        val disposable = mCRMModel.addMember(mDataMap)
                .subscribe({
                    // The server message is shown through showError with code 0 whether or not the
                    // code was 200.
                    if (it.code == 200) {
                        mRootView?.goBack(true)
                    }
                    mRootView?.showError(it.msg, 0)
                }, {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                })
        addSubscription(disposable)
    }
}
