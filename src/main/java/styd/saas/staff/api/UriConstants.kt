package styd.saas.staff.api

/**
 * 接口与网页地址；改 BASE_URL 后调用 update() 重新生成网页地址，RetrofitManager 按 BASE_URL 重建
 */
object UriConstants {

    var BASE_URL = "https://saas-api.example/"

    // 调试时可选的服务器
    val URL_ARRAY = arrayOf(BASE_URL, "https://saas-api-test.example/")

    // 入场 (memberId, token)
    var ADMISSION_URL_FORMAT = ""
    // 约私教 (memberId, catId, shopId, coachId, mcId, token)
    var PERSIONAL_ORDER_URL_FORMAT = ""
    // 会籍跟进 (memberId, token)
    var FOLLOW_UP_MEMBERSHIP_URL_FORMAT = ""
    // 私教跟进 (memberId, token)
    var FOLLOW_UP_PERSONAL_URL_FORMAT = ""
    // 统计 (token)
    var STATISTIC_URL_FORMAT = ""

    init {
        update()
    }

    fun update() {
        val h5 = BASE_URL + "h5/"
        ADMISSION_URL_FORMAT = h5 + "admission?member_id=%s&token=%s"
        PERSIONAL_ORDER_URL_FORMAT = h5 + "personal_order?member_id=%s&cat_id=%s&shop_id=%s&coach_id=%s&mc_id=%s&token=%s"
        FOLLOW_UP_MEMBERSHIP_URL_FORMAT = h5 + "follow_membership?member_id=%s&token=%s"
        FOLLOW_UP_PERSONAL_URL_FORMAT = h5 + "follow_personal?member_id=%s&token=%s"
        STATISTIC_URL_FORMAT = h5 + "statistic?token=%s"
    }
}
