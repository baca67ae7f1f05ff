/*
 * Declares the member detail screen. A presenter set up with a member id loads detail data by an
 * Int type, entrance records with paging, and follow and contract info. It also reads and edits
 * base-info fields by key and runs operations chosen by index. The view shows detail and entrance
 * data and opens the private-course booking or other-operation pages. The detail pages are
 * fragments that take the same Presenter type and redraw on request.
 */
package styd.saas.staff.mvp.contract

import android.content.Context

import java.util.ArrayList

import styd.saas.staff.base.BaseFragment
import styd.saas.staff.base.IBaseView
import styd.saas.staff.base.IPresenter
import styd.saas.staff.mvp.model.bean.ContractBean
import styd.saas.staff.mvp.model.bean.EntranceRecordBean
import styd.saas.staff.mvp.model.bean.MemberDetailBean
import styd.saas.staff.mvp.presenter.MemberDetailPresenter

interface MemberDetailContract {

    interface View : IBaseView {
        fun setData(data: MemberDetailBean.Data?, type: Int)

        val context: Context

        fun goYuYueSiJiaoActivity(title:String, url: String)

        fun goMoreOperateActivity(type: OperateType, title: String, url: String)

        fun setEntranceData(data: ArrayList<EntranceRecordBean.Data.EntranceRecord>)
    }

    /**
     * Kinds of follow-on page passed to goMoreOperateActivity.
     */
    enum class OperateType {ADMISSION, MEMBER_SHIP, COACH}

    interface Presenter : IPresenter<View> {

        fun initData(memberId: String)

        /**
         * The same Int type is passed back with the result in setData.
         */
        fun requestData(type: Int)

        fun requestEntranceRecordData()

        fun getMemberPhone(): String?

        fun getBaseInfoItemValue(key: String): String

        /**
         * key is a field key such as those in the companion; both a list index and a text value
         * are supplied.
         */
        fun updateMemberInfo(key: String, index: Int, value: String)

        fun getSelectArray(key: String): ArrayList<String>

        fun getMemberId(): String

        fun getOperateArray(): ArrayList<MemberDetailPresenter.OperateInfo>

        fun isFullMember(): Boolean

        fun bookPrivateCourse(coach: ContractBean.Coach)

        fun getContractInfo(): ContractBean?

        fun getFollowInfo(): ArrayList<MemberDetailBean.FollowInfo>

        fun getEntranceRecordInfo(): ArrayList<EntranceRecordBean.Data.EntranceRecord>

        fun loadMoreData()

        fun doTargetOperate(index: Int)
    }

    /**
     * Detail pages extend this so that a Presenter can be bound into each page and the page
     * redrawn through refreshView.
     */
    abstract class MemberDetailFragment : BaseFragment() {
        abstract fun bindPresenter(presenter: Presenter)
        abstract fun refreshView()
    }

    /**
     * String keys for member base-info fields, the kind of key taken by getBaseInfoItemValue,
     * updateMemberInfo and getSelectArray.
     */
    companion object {
        val KEY_BIRTHDAY = "birthday"  //出生日期
        val KEY_SALE = "sale" //销售
        val KEY_COACH = "coach"  //教练
        val KEY_CHANEL_PROPERTY = "channel_property" //渠道类型
        val KEY_SOURCE_CHANEL = "source_channel" //来源渠道
        val KEY_OCCUPATION = "occupation"  //职业
        val KEY_MARITAL_STATE = "marital_status" //婚姻状态
        val KEY_CHILDREN_STATE = "children_status" //子女状态
        val KEY_SEX = "sex" //性别,1 男 2女
        val KEY_FIT_PURPOSE = "fit_purpose"  //健身目的
        val KEY_ETHNICITY = "ethnicity"  //民族
        val KEY_NOTE = "note" //备注
    }
}
