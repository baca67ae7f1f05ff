/*
 * Groups member requests of two kinds. The Observable methods forward to RetrofitManager.service
 * with compose(SchedulerUtils.ioToMain()). The four URL methods only fill a UriConstants format
 * through String.format and do no I/O. No fields are kept, so calls may come in any order.
 */
package styd.saas.staff.mvp.model

import io.reactivex.Observable
import styd.saas.staff.api.UriConstants
import styd.saas.staff.mvp.model.bean.AddMemberBean
import styd.saas.staff.mvp.model.bean.CRMBean
import styd.saas.staff.mvp.model.bean.CommonBean
import styd.saas.staff.mvp.model.bean.EntranceRecordBean
import styd.saas.staff.mvp.model.bean.MemberDetailBean
import styd.saas.staff.net.RetrofitManager
import styd.saas.staff.net.scheduler.SchedulerUtils

/**
 * 客资相关数据model
 */
class CRMModel {

    fun getMemberSource(): Observable<AddMemberBean>{
        return RetrofitManager.service.getMemberSource()
                .compose(SchedulerUtils.ioToMain())
    }

    fun addMember(fields:Map<String,String>): Observable<CommonBean>{
        return RetrofitManager.service.addMember(fields)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getMemberDetail(id:String,type:Int):Observable<MemberDetailBean>{
        return RetrofitManager.service.getMemberDetail(id,type)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Calls getEntranceRecordList with an Int id, not the getEntranceList used by EntranceModel.
     */
    fun getEntranceRecords(page: Int = 1, size: Int = 10, id: Int = 0): Observable<EntranceRecordBean> {
        return RetrofitManager.service.getEntranceRecordList(page, size, id)
                .compose(SchedulerUtils.ioToMain())
    }

    fun checkAdmissionValidate(memberId:String): Observable<CommonBean>{
        return RetrofitManager.service.checkAdmissionValidate(memberId)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * fields must be a HashMap, so a read-only Map from mapOf will not compile here, unlike
     * addMember.
     */
    fun setMemberInfo(memberId: String, fields: HashMap<String, String>): Observable<CommonBean>{
        return RetrofitManager.service.setMemberInfo(memberId, fields)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * fields has no default, so a caller who wants the other defaults names it: getCRMList(fields
     * = f) requests page 1, size 10.
     */
    fun getCRMList(
            page: Int = 1,
            size: Int = 10,
            mixCond: String = "",
            fields: Map<String, Long>
    ): Observable<CRMBean> {
        return RetrofitManager.service.getCRMList(page, size, mixCond, fields)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getAdmissionUrl(memberId: String, token: String): String {
        // Fills placeholders in the order memberId, token; String.format throws if the format
        // needs more arguments and ignores extra ones.
        return String.format(UriConstants.ADMISSION_URL_FORMAT, memberId, token)
    }

    fun getPersonalOrderUrl(memberId: String, catId: Int, shopId: Int, coachId: Int, mcId: Int, token: String): String {
        // Six arguments in this fixed order; the four Ints fit %s or %d, but %d at memberId or
        // token would throw.
        return String.format(UriConstants.PERSIONAL_ORDER_URL_FORMAT, memberId, catId, shopId, coachId, mcId, token)
    }

    fun getFollowUpMembershipUrl(memberId: String, token: String): String {
        return String.format(UriConstants.FOLLOW_UP_MEMBERSHIP_URL_FORMAT, memberId, token)
    }

    fun getFollowUpPersionUrl(memberId: String, token: String): String {
        return String.format(UriConstants.FOLLOW_UP_PERSONAL_URL_FORMAT, memberId, token)
    }
}
