/*
 * Declares the backend endpoints as a Retrofit interface. Each method names one path, and Retrofit
 * turns its annotated arguments into a request whose JSON reply is parsed into the returned bean
 * and delivered as an RxJava Observable. Methods marked @FormUrlEncoded post their @Field and
 * @FieldMap values as a form body, while GET methods append @Query and @QueryMap values to the
 * URL. Callers reach these methods through RetrofitManager.service, and the model classes compose
 * their own scheduling onto the Observable before it is subscribed.
 */
package styd.saas.staff.api

import io.reactivex.Observable
import retrofit2.http.*
import styd.saas.staff.base.BaseBean
import styd.saas.staff.mvp.model.bean.*

/**
 * 后台接口；回复均为 {code, msg, data, req_id}，登录后的 token 由 RetrofitManager 附在请求头
 */
interface ApiService {

    /** grant_type password / smscode */
    @FormUrlEncoded
    @POST("staff/login")
    fun login(@Field("grant_type") grant_type: String, @Field("mobile") mobile: String, @Field("password") password: String): Observable<LoginBean>

    // Uses the same path as login but sends a refresh_token in place of mobile and password; the
    // form carries only the two fields declared here.
    @FormUrlEncoded
    @POST("staff/login")
    fun loginByToken(@Field("grant_type") grant_type: String, @Field("refresh_token") refresh_token: String): Observable<LoginBean>

    @GET("staff/info")
    fun getUserInfo(): Observable<UserBean>

    @GET("app/version")
    fun getVersionInfo(): Observable<VersionBean>

    @GET("shop/list")
    fun getShopList(): Observable<ShopBean>

    @GET("sale/list")
    fun getSaleList(@Query("shop_id") shopId: Long): Observable<SaleBean>

    @GET("msg/count")
    fun getMsgCount(): Observable<MsgBean>

    // All four filters are always sent, since none of the parameters is nullable.
    @GET("appoint/list")
    fun getAppointList(@Query("date") date: String, @Query("member_id") memberId: String, @Query("shop_id") shopId: String, @Query("type") type: Int): Observable<AppointBean>

    @GET("appoint/detail")
    fun getClassDetail(@Query("id") id: Int): Observable<AppointDetailBean>

    @GET("appoint/coach")
    fun getCoachList(@Query("id") id: String): Observable<CoachBean>

    // Shares the appoint/coach path with getCoachList; the POST method and form body tell the two
    // apart.
    @FormUrlEncoded
    @POST("appoint/coach")
    fun setTargetCoach(@Field("id") id: String, @Field("coach_id") coachId: String): Observable<CommonBean>

    @FormUrlEncoded
    @POST("appoint/sign")
    fun signIn(@Field("order_id") orderId: String): Observable<CommonBean>

    @FormUrlEncoded
    @POST("appoint/cancel")
    fun cancelAppoint(@Field("order_id") orderId: String): Observable<CommonBean>

    @GET("crm/source")
    fun getMemberSource(): Observable<AddMemberBean>

    /** nickname, mobile, note, sex, sales_id, source_channel, channel_property, classification */
    @FormUrlEncoded
    @POST("crm/add")
    fun addMember(@FieldMap fields: Map<String, String>): Observable<CommonBean>

    /** type 1 基本信息 2 合同 3 跟进 */
    @GET("crm/detail")
    fun getMemberDetail(@Query("id") id: String, @Query("type") type: Int): Observable<MemberDetailBean>

    @GET("crm/entrance")
    fun getEntranceRecordList(@Query("page") page: Int, @Query("size") size: Int, @Query("id") id: Int): Observable<EntranceRecordBean>

    @FormUrlEncoded
    @POST("crm/admission")
    fun checkAdmissionValidate(@Field("member_id") memberId: String): Observable<CommonBean>

    // member_id is sent as its own field, and the entries of fields are added beside it in the
    // same form body.
    @FormUrlEncoded
    @POST("crm/update")
    fun setMemberInfo(@Field("member_id") memberId: String, @FieldMap fields: HashMap<String, String>): Observable<CommonBean>

    /** fields: CRM 筛选键 shop_id, sales_id, type, sub_type ... */
    @GET("crm/list")
    fun getCRMList(@Query("page") page: Int, @Query("size") size: Int, @Query("mix_cond") mixCond: String, @QueryMap fields: Map<String, Long>): Observable<CRMBean>

    // time_from and time_to are passed through as strings, so their format is up to the caller.
    @GET("entrance/list")
    fun getEntranceList(@Query("page") page: Int, @Query("size") size: Int, @Query("shop_id") shopId: Long, @Query("time_from") timeFrom: String, @Query("time_to") timeTo: String): Observable<EntranceBean>

    // The reply is parsed into BaseBean, so only the common code and message are read from it.
    @FormUrlEncoded
    @POST("staff/intro")
    fun editUserIntroduce(@Field("content") content: String): Observable<BaseBean>

    @GET("stat/line")
    fun getMineSaleLine(): Observable<MineSaleLineBean>

    @GET("stat/gauge")
    fun getMineSaleGauge(): Observable<MineSaleGauge>

    /** 商城域名，见 BaseUrlInterceptor */
    @Headers("url_name: shop_mall_api")
    @GET("mall/config")
    fun getShopMallConfig(@Query("brand_id") brandId: Long, @Query("type") type: Int): Observable<DmallBean>

    /** 七牛上传 key 与 token */
    @GET("qiniu/token")
    fun getQiNiuToken(@Query("num") num: Int, @Query("type") type: String): Observable<QiNiuKeybBean>

    // avatar is sent exactly as UserModel.refreshIcon receives it.
    @FormUrlEncoded
    @POST("staff/avatar")
    fun refreshIcon(@Field("avatar") avatar: String): Observable<BaseBean>

    @GET("staff/photos")
    fun getPhotos(): Observable<UserPhotoBean>

    /** staff_images: JSON 数组 */
    @FormUrlEncoded
    @POST("staff/photos/add")
    fun addPhoto(@Field("staff_images") staff_images: String): Observable<BaseBean>

    // Uses the same staff_images field name as addPhoto, but on the delete path.
    @FormUrlEncoded
    @POST("staff/photos/delete")
    fun deletePhoto(@Field("staff_images") staff_images: String): Observable<BaseBean>

    // Paged by page and size within one shop.
    @GET("msg/list")
    fun getMsgRecords(@Query("page") page: Int, @Query("size") size: Int, @Query("shop_id") shopId: Long): Observable<NoticeBean>

    // This method has no fields and is not form-encoded; Retrofit rejects @FormUrlEncoded on a
    // method that has no @Field.
    @POST("msg/read")
    fun msgRead(): Observable<BaseBean>
}
