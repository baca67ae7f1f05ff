/*
 * Turns a failed network call's Throwable into a Chinese message for the user and records a
 * numeric category in errCode as a side effect. errCode is one shared field of the object, and
 * each call overwrites it, so callers should read it right after handleException returns.
 */
package styd.saas.staff.net.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 网络请求异常转为提示文字，errCode 为最近一次处理的错误码
 */
object ExceptionHandle {

    const val NETWORK_ERROR = 1001
    const val TIMEOUT_ERROR = 1002
    const val PARSE_ERROR = 1003
    const val UNKNOWN_ERROR = 1004

    var errCode = UNKNOWN_ERROR

    fun handleException(e: Throwable): String {
        e.printStackTrace()
        return when (e) {
            is SocketTimeoutException -> {
                errCode = TIMEOUT_ERROR
                "网络连接超时，请稍后重试"
            }
            is ConnectException, is UnknownHostException -> {
                errCode = NETWORK_ERROR
                "网络连接异常，请检查网络"
            }
            is HttpException -> {
                // HTTP failures store the raw status code, such as 404, so errCode can hold values
                // outside the 1001 to 1004 constants.
                errCode = e.code()
                "服务器异常（${e.code()}），请稍后重试"
            }
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> {
                errCode = PARSE_ERROR
                "数据解析错误"
            }
            else -> {
                errCode = UNKNOWN_ERROR
                "未知错误，请稍后重试"
            }
        }
    }
}
