/*
 * Loads the coaches for an order, remembers which one the order already has, lets the view change
 * the selection and saves a new coach. requestData must complete first: handleData fills
 * mCoachList, mCurrentCoachId and mSelectIndex, and stores mId for the save. setClassCoach moves
 * mSelectIndex, and getCoachList and getSelectIndex feed the view's picker. saveClassCoach
 * compares the selection with mCurrentCoachId and sends only a real change. Every result reaches
 * the attached view, and each subscription is passed to addSubscription.
 */
package styd.saas.staff.mvp.presenter

import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.ChangeCoachContract
import styd.saas.staff.mvp.model.AppointModel
import styd.saas.staff.mvp.model.bean.CoachBean
import styd.saas.staff.net.exception.ExceptionHandle

class ChangeCoachPresenter : BasePresenter<ChangeCoachContract.View>(),
    ChangeCoachContract.Presenter {
    private val mAppointModel by lazy { AppointModel() }
    /**
     * Order id from the last requestData; saveClassCoach sends it back with the chosen coach id.
     */
    private var mId: Int = 0
    private var mCoachList: ArrayList<CoachBean.Data.Info> = ArrayList()
    /**
     * Index into mCoachList of the chosen coach; it stays 0, or keeps its old value, when the
     * order's coach is not in the list.
     */
    private var mSelectIndex: Int = 0
    /**
     * Coach id on the order when it was loaded; a save with this same id is refused.
     */
    private var mCurrentCoachId: Int = 0

    override fun requestData(id: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        mId = id
        val disposable =
            mAppointModel.getCoachList(id.toString()).subscribe({
                mRootView?.apply {
                    handleData(it)
                    hideLoading()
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
     * A null bean or null data leaves all state unchanged. For example, coach_mapping ids [5, 8,
     * 9] with order coach_id 8 give mSelectIndex 1.
     */
    private fun handleData(coachBean: CoachBean?) {
        coachBean?.data?.apply {
            mCurrentCoachId = order_info.coach_id
            mRootView?.setData(order_info.nickname)
            mCoachList.clear()
            mCoachList.addAll(coach_mapping)
            for ((index, info) in mCoachList.withIndex()) {
                if (info.id == order_info.coach_id) {
                    mSelectIndex = index
                    break
                }
            }
        }
    }

    /**
     * Accepts the pick only when index is in range and that entry's nickname equals value, and
     * then returns ""; any mismatch returns the error text. For example, with ["A", "B"], (1, "B")
     * selects 1 but (2, "B") fails. With no view attached it returns "" and leaves the selection
     * unchanged.
     */
    override fun setClassCoach(index: Int, value: String): String {
        mRootView?.let {
            if (mCoachList.size <= index || index < 0) {
                return it.context.getString(R.string.choose_bad_data)
            }
            if (mCoachList[index].nickname == value) {
                mSelectIndex = index
                return ""
            }
            return it.context.getString(R.string.choose_bad_data)
        }
        return ""
    }

    override fun saveClassCoach() {
        // If the same coach is still chosen, or no coach list was loaded, report no change and
        // send no request.
        if (mCoachList.isEmpty() || mCurrentCoachId == mCoachList[mSelectIndex].id) {
            mRootView?.let { it.showError(it.context.getString(R.string.data_no_change), 0) }
            return
        }
        mRootView?.showLoading()
        val disposable =
            mAppointModel.saveTargetCoach(mId.toString(), mCoachList[mSelectIndex].id.toString())
                .subscribe({
                    mRootView?.apply {
                        // On code 200 the server message is shown with code 0 and the screen
                        // closes with goBack(true); any other code is shown with that code and the
                        // screen stays open.
                        if (it.code == 200) {
                            showError(it.msg, 0)
                            goBack(true)
                        }else {
                            showError(it.msg, it.code)
                        }
                        hideLoading()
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
     * Nicknames in the same order as mCoachList, so picker positions match setClassCoach indexes;
     * empty until a load succeeds.
     */
    override fun getCoachList(): ArrayList<String> {
        val data = arrayListOf<String>()
        mCoachList.map { data.add(it.nickname) }
        return data
    }

    override fun getSelectIndex(): Int {
        return mSelectIndex
    }
}
