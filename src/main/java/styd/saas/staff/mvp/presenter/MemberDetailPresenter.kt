/*
 * Drives a member detail screen: it loads the base, contract and follow-up sections through
 * CRMModel, either one at a time or all three zipped together. It caches the result in mData and
 * builds the operation list and picker choices from it. It also pages the member's entrance
 * records. initData must run first, because every request is keyed by mMemberId. Results reach the
 * view through setData and setEntranceData, and the getters then answer from the cached state.
 * Each subscription is handed to addSubscription.
 */
package styd.saas.staff.mvp.presenter

import io.reactivex.Observable
import io.reactivex.functions.Function3

import org.greenrobot.eventbus.EventBus

import styd.saas.staff.R
import styd.saas.staff.base.BasePresenter
import styd.saas.staff.mvp.contract.MemberDetailContract
import styd.saas.staff.mvp.event.RefreshCRMListEventArgs
import styd.saas.staff.mvp.model.CRMModel
import styd.saas.staff.mvp.model.bean.ContractBean
import styd.saas.staff.mvp.model.bean.EntranceRecordBean
import styd.saas.staff.mvp.model.bean.MemberDetailBean
import styd.saas.staff.net.exception.ExceptionHandle
import styd.saas.staff.utils.Preference

class MemberDetailPresenter : BasePresenter<MemberDetailContract.View>(), MemberDetailContract.Presenter {

    private val mCRMModel: CRMModel by lazy { CRMModel() }
    /**
     * Token read from preferences with an empty default; it is only appended to the web URLs built
     * for operations and course booking.
     */
    private val mToken by Preference("token", "")
    /**
     * Filled once, from the access flags of the first detail response; list positions are what
     * doTargetOperate receives as index.
     */
    private var mOperateArray = ArrayList<OperateInfo>()
    /**
     * Kept in the same order as the ethnicity picker names, so a picker index resolves to an
     * entry's id in updateMemberInfo.
     */
    private var mEthnicityArray = ArrayList<MemberDetailBean.EthnicityInfo>()
    /**
     * The first detail response's data object becomes this cache; later responses copy only their
     * section into it.
     */
    private var mData: MemberDetailBean.Data? = null
    private var mSelectorMap = HashMap<String, ArrayList<String>>()
    /**
     * Cleared before each update so the request carries exactly one field.
     */
    private var mBaseInfoMap = HashMap<String, String>()
    private var mMemberId = ""
    /**
     * Accumulates pages; the same instance is passed to the view and returned by
     * getEntranceRecordInfo.
     */
    private val mEntranceRecordList = ArrayList<EntranceRecordBean.Data.EntranceRecord>()
    /**
     * Number of the last page loaded successfully; a refresh resets it to 1.
     */
    private var mCurrentPage = 1
    private val COUNT_PER_PAGE = 20


    /**
     * Must run before any request; the entrance calls convert this id with toInt, which throws
     * NumberFormatException for an empty or non-numeric id.
     */
    override fun initData(memberId: String) {
        mMemberId = memberId
    }

    override fun requestEntranceRecordData() {
        checkViewAttached()
        mRootView?.showLoading()
        mCurrentPage = 1
        val disposable = mCRMModel.getEntranceRecords(mCurrentPage, COUNT_PER_PAGE, mMemberId.toInt()).subscribe(
                { bean ->
                    mRootView?.let {
                        // On a non-200 code the message is shown with code 0 and the existing list
                        // is left untouched.
                        if (bean.code == 200) {
                            // Clearing before adding makes a refresh replace the records rather
                            // than append to them.
                            mEntranceRecordList.clear()
                            mEntranceRecordList.addAll(bean.data.list)
                            mRootView?.setEntranceData(mEntranceRecordList)
                        } else {
                            it.showError(bean.msg, 0)
                        }
                        it.hideLoading()
                    }
                },
                { e ->
                    mRootView?.let {
                        it.hideLoading()
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
                    }
                })

        addSubscription(disposable)
    }

    override fun loadMoreData() {
        mRootView?.let {
            it.showLoading()
        }

        // Requests the page after the last loaded one and advances the counter only on success, so
        // a failed load retries the same page; after a refresh at page 1 this asks for page 2 and
        // then sets mCurrentPage to 2.
        val disposable = mCRMModel.getEntranceRecords(mCurrentPage + 1, COUNT_PER_PAGE, mMemberId.toInt()).subscribe(
                { bean ->
                    mRootView?.let {
                        if (bean.code == 200) {
                            mCurrentPage++
                            mEntranceRecordList.addAll(bean.data.list)
                            mRootView?.setEntranceData(mEntranceRecordList)
                        } else {
                            it.showError(bean.msg, 0)
                        }
                        it.hideLoading()
                    }
                },
                { e ->
                    mRootView?.let {
                        it.hideLoading()
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
                    }
                })

        addSubscription(disposable)
    }

    override fun requestData(type: Int) {
        checkViewAttached()
        mRootView?.showLoading()
        // Types 1, 2 and 3 fetch a single section; any other value fetches all three at once.
        val observable = when (type) {
            1 -> baseInfoObservable()
            2 -> contractInfoObservable()
            3 -> followInfoObservable()
            else -> allInfoObservable()
        }
        val disposable = observable.subscribe(
                { memberDetailBean ->
                    mRootView?.let {
                        handleData(memberDetailBean, type)
                        it.hideLoading()
                    }
                },
                { e ->
                    mRootView?.let {
                        it.hideLoading()
                        it.showError(ExceptionHandle.handleException(e), ExceptionHandle.errCode)
                    }
                })

        addSubscription(disposable)
    }

    /**
     * 请求全部数据
     */
    private fun allInfoObservable(): Observable<MemberDetailBean> {
        // zip emits once, after all three responses arrive, and an error from any of them sends
        // the whole request to the error branch.
        return Observable.zip(baseInfoObservable(),
                contractInfoObservable(),
                followInfoObservable(),
                Function3<MemberDetailBean, MemberDetailBean, MemberDetailBean, MemberDetailBean> { baseInfo: MemberDetailBean, contractInfo: MemberDetailBean, followInfo: MemberDetailBean ->
                    mergeData(baseInfo, contractInfo, followInfo)
                })
    }

    /**
     * Mutates and returns baseInfo, so base and common info come from the type 1 response.
     */
    private fun mergeData(baseInfo: MemberDetailBean, contractInfo: MemberDetailBean, followInfo: MemberDetailBean): MemberDetailBean {
        baseInfo.data.contract_info = contractInfo.data.contract_info
        baseInfo.data.follow_info = followInfo.data.follow_info
        return baseInfo
    }

    /**
     * 请求基本信息
     */
    private fun baseInfoObservable(): Observable<MemberDetailBean> {
        // The second argument of getMemberDetail selects the section, with the same numbering as
        // requestData's type.
        return mCRMModel.getMemberDetail(mMemberId, 1)
    }

    /**
     * 请求合同信息
     */
    private fun contractInfoObservable(): Observable<MemberDetailBean> {
        return mCRMModel.getMemberDetail(mMemberId, 2)
    }

    /**
     * 请求跟进记录
     */
    private fun followInfoObservable(): Observable<MemberDetailBean> {
        return mCRMModel.getMemberDetail(mMemberId, 3)
    }

    private fun handleData(memberDetailBean: MemberDetailBean, type: Int) {
        // Only the first response sets mData and the operation list, so access flags in later
        // responses are not read again.
        if (mData == null) {
            mData = memberDetailBean.data
            mOperateArray.clear()
            val access = memberDetailBean.data.access
            // Each flag equal to 1 adds an entry whose key, 0, 1 or 2, matches a branch in
            // doTargetOperate.
            if (access.join == 1)
                mOperateArray.add(OperateInfo(0, mRootView?.context!!.getString(R.string.admission)))
            if (access.sale == 1)
                mOperateArray.add(OperateInfo(1, mRootView?.context!!.getString(R.string.follow_up_membership)))
            if (access.coach == 1)
                mOperateArray.add(OperateInfo(2, mRootView?.context!!.getString(R.string.follow_up_persional)))
        }
        mData?.apply {
            // common_info is replaced on every response, whatever the type; any other type is the
            // merged answer for all three.
            common_info = memberDetailBean.data.common_info
            when (type) {
                1 -> {
                    member_info = memberDetailBean.data.member_info
                    // Picker lists are rebuilt only when member_info arrives, that is, for type 1
                    // or the combined request.
                    setSourceArray(member_info)
                }
                2 -> contract_info = memberDetailBean.data.contract_info
                3 -> follow_info = memberDetailBean.data.follow_info
                else -> {
                    member_info = memberDetailBean.data.member_info
                    setSourceArray(member_info)
                    contract_info = memberDetailBean.data.contract_info
                    follow_info = memberDetailBean.data.follow_info
                }
            }
        }
        // The view receives the whole cache plus the type, so it can tell which section changed.
        mRootView?.setData(mData, type)
    }

    /**
     * 保存列表数组数据
     */
    private fun setSourceArray(info: MemberDetailBean.MemberInfo) {
        // Position plus one is the stored sex value: updateMemberInfo sends index + 1, and
        // getBaseInfoItemValue reads sex - 1.
        mSelectorMap[MemberDetailContract.KEY_SEX] = arrayListOf("男", "女")
        // drop(1) hides the first array entry from the picker, so picker index i is array position
        // i + 1; picking index 0 sends "1", which getItemFromArray later shows as
        // source_channel_ary[1].
        mSelectorMap[MemberDetailContract.KEY_SOURCE_CHANEL] = ArrayList(info.source_channel_ary.drop(1))
        mSelectorMap[MemberDetailContract.KEY_CHANEL_PROPERTY] = ArrayList(info.channel_property_ary.drop(1))
        // These mapping lists are used with no offset and are cast rather than copied, so the
        // picker and member_info share the same list.
        mSelectorMap[MemberDetailContract.KEY_FIT_PURPOSE] = info.fit_purpose_mapping as ArrayList<String>
        mSelectorMap[MemberDetailContract.KEY_MARITAL_STATE] = info.marital_status_mapping as ArrayList<String>
        mSelectorMap[MemberDetailContract.KEY_CHILDREN_STATE] = info.children_status_mapping as ArrayList<String>
        mEthnicityArray.clear()
        mEthnicityArray.addAll(info.ethnicity_mapping)
        val ethnicityNames = ArrayList<String>()
        // Names are listed in mapping order so that they stay parallel to mEthnicityArray.
        info.ethnicity_mapping.forEach { ethnicityNames.add(it.name) }
        mSelectorMap[MemberDetailContract.KEY_ETHNICITY] = ethnicityNames
    }

    /**
     * 更新基本信息
     */
    override fun updateMemberInfo(key: String, index: Int, value: String) {
        mBaseInfoMap.clear()
        // Sex, source channel and channel property send the picker index plus one, birthday sends
        // the text, ethnicity sends the entry id, and any other key sends the raw index, matching
        // getItemFromArray's unshifted lookup for those mappings.
        when (key) {
            MemberDetailContract.KEY_SEX -> mBaseInfoMap[key] = "${index + 1}"
            MemberDetailContract.KEY_SOURCE_CHANEL -> mBaseInfoMap[key] = "${index + 1}"
            MemberDetailContract.KEY_CHANEL_PROPERTY -> mBaseInfoMap[key] = "${index + 1}"
            MemberDetailContract.KEY_BIRTHDAY -> mBaseInfoMap[key] = value
            MemberDetailContract.KEY_ETHNICITY -> mBaseInfoMap[key] = mEthnicityArray[index].id.toString()
            else -> mBaseInfoMap[key] = index.toString()
        }
        val disposable = mCRMModel.setMemberInfo(mMemberId, mBaseInfoMap).subscribe(
                {
                    // On success the base section is reloaded, and a sex change also posts
                    // RefreshCRMListEventArgs so that subscribers listening for it can refresh
                    // their CRM lists.
                    if (it.code == 200) {
                        requestData(1)
                        if (key == MemberDetailContract.KEY_SEX) {
                            EventBus.getDefault().post(RefreshCRMListEventArgs())
                        }
                    }
                    // The server message is shown whatever the code, including on success, always
                    // with code 0.
                    mRootView?.showError(it.msg, 0)
                },
                {
                    mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                })
        addSubscription(disposable)
    }

    override fun getMemberId(): String {
        return mMemberId
    }

    /**
     * 获取基本信息数据
     */
    override fun getBaseInfoItemValue(key: String): String {
        // Answers an empty string until member_info has been loaded.
        val member_info = mData?.member_info ?: return ""
        return when (key) {
            // Shows the first assigned salesperson's nickname, or "无" when none is assigned.
            MemberDetailContract.KEY_SALE -> if (member_info.sale_info.isEmpty()) "无"
                    else member_info.sale_info[0].nickname
            MemberDetailContract.KEY_COACH -> if (member_info.coach_info.isEmpty()) "无"
                    else member_info.coach_info[0].nickname
            MemberDetailContract.KEY_SEX -> {
                // A sex of 0 or less is treated as unset; 1 and 2 index the fixed list built in
                // setSourceArray.
                if (member_info.sex > 0) {
                    mSelectorMap[MemberDetailContract.KEY_SEX]!![member_info.sex - 1]
                } else {
                    ""
                }
            }
            MemberDetailContract.KEY_BIRTHDAY -> member_info.birthday
            MemberDetailContract.KEY_SOURCE_CHANEL -> getItemFromArray(member_info.source_channel_ary,
                    member_info.source_channel)
            MemberDetailContract.KEY_CHANEL_PROPERTY -> getItemFromArray(member_info.channel_property_ary,
                    member_info.channel_property)
            MemberDetailContract.KEY_ETHNICITY -> {
                if (member_info.ethnicity_mapping.isEmpty()) {
                    ""
                } else {
                    // The stored value is the entry's id, as updateMemberInfo sends it; an id not
                    // in the mapping gives an empty string.
                    member_info.ethnicity_mapping.firstOrNull { it.id == member_info.ethnicity }?.name ?: ""
                }
            }
            MemberDetailContract.KEY_OCCUPATION -> member_info.occupation
            MemberDetailContract.KEY_FIT_PURPOSE -> getItemFromArray(member_info.fit_purpose_mapping,
                    member_info.fit_purpose)
            MemberDetailContract.KEY_MARITAL_STATE -> getItemFromArray(member_info.marital_status_mapping,
                    member_info.marital_status)
            MemberDetailContract.KEY_CHILDREN_STATE -> getItemFromArray(member_info.children_status_mapping,
                    member_info.children_status)
            MemberDetailContract.KEY_NOTE -> member_info.note
            else -> ""
        } ?: ""
    }

    /**
     * Any index outside 0 until size, or an empty array, yields an empty string instead of
     * throwing.
     */
    private fun getItemFromArray(array: List<String>, index: Int): String {
        if (array.isNullOrEmpty()) {
            return ""
        } else {
            if (array.size > index && index >= 0) {
                return array[index]
            } else {
                return ""
            }
        }
    }

    /**
     * toString returns only the label, so anything that renders the entry through toString shows
     * the operation's text.
     */
    data class OperateInfo(val key: Int, val value: String) {
        override fun toString(): String {
            return value
        }
    }

    /**
     * Returns the live list, not a copy, so positions stay valid for doTargetOperate.
     */
    override fun getOperateArray(): ArrayList<OperateInfo> {
        return mOperateArray
    }

    override fun getSelectArray(key: String): ArrayList<String> {
        return mSelectorMap[key] ?: ArrayList()
    }

    override fun getMemberPhone(): String? {
        return mData?.common_info?.mobile
    }

    override fun isFullMember(): Boolean {
        // A common_info type of 2 counts as a full member; with no data loaded the result is
        // false.
        return mData?.common_info?.type == 2
    }

    override fun doTargetOperate(index: Int) {
        mRootView?.let { view ->
            when (mOperateArray[index].key) {
                0 -> {
                    val disposable = mCRMModel.checkAdmissionValidate(mMemberId).subscribe(
                            {
                                if (it.code == 200) {
                                    view.goMoreOperateActivity(MemberDetailContract.OperateType.ADMISSION,
                                            mOperateArray[index].value, mCRMModel.getAdmissionUrl(mMemberId, mToken))
                                } else {
                                    mRootView?.showError(it.msg, it.code)
                                }
                            },
                            {
                                mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errCode)
                            })
                    addSubscription(disposable)
                }
                1 -> view.goMoreOperateActivity(MemberDetailContract.OperateType.MEMBER_SHIP,
                        mOperateArray[index].value, mCRMModel.getFollowUpMembershipUrl(mMemberId, mToken))
                2 -> view.goMoreOperateActivity(MemberDetailContract.OperateType.COACH,
                        mOperateArray[index].value, mCRMModel.getFollowUpPersionUrl(mMemberId, mToken))
            }
        }
    }

    override fun bookPrivateCourse(coach: ContractBean.Coach) {
        mRootView?.let {
            // Booking needs coach_order_flag to be true; a missing cache or a false flag shows the
            // no-authority tip.
            if (mData?.access?.coach_order_flag == true) {
                it.goYuYueSiJiaoActivity(it.context.getString(R.string.book_course), mCRMModel.getPersonalOrderUrl(mMemberId,
                        coach.course_cat_id, coach.shop_id, coach.coach_id, coach.id, mToken))
            } else {
                it.showError(it.context.getString(R.string.not_authority_tip), 0)
            }
        }
    }

    override fun getFollowInfo(): ArrayList<MemberDetailBean.FollowInfo> {
        // Gives an empty list until follow-up data has been loaded.
        return mData?.follow_info ?: ArrayList()
    }

    override fun getContractInfo(): ContractBean? {
        return mData?.contract_info
    }

    override fun getEntranceRecordInfo(): ArrayList<EntranceRecordBean.Data.EntranceRecord> {
        // This is the same list that paging appends to, so it reflects every page loaded so far.
        return mEntranceRecordList
    }
}
