package styd.saas.staff.utils

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Description:  Json转换 工具类
 */
object JsonUtil {

    //json字符串转成对象
    private val gson = Gson()

    /**
     * 将json数据转化为对象
     */
    fun <T> `object`(json: String, classOfT: Class<T>): T {
        // Malformed JSON throws here; there is no null check or catch.
        return gson.fromJson<T>(json, classOfT)
    }

    /**
     * 将json数据转换为 typeOfT 类型的对象
     * 用法:
     * JsonUtil.fromJson<List<String>>("[]", object : TypeToken<List<String>>() {}.type)
     */
    fun <T> fromJson(json: String?, typeOfT: Type): T? {
        // null 设置为空
        return if(json == null) {
            null
        } else {
            // A null string gives null instead of throwing. Other text is parsed to a tree before
            // mapping.
            gson.fromJson<T>(JsonParser().parse(json), typeOfT)
        }
    }

    fun <T> formJsonToArray(json: JsonElement?, t: Type): T?{
        return if (json == null) {
            null
        } else {
            // The tree is turned back into text and parsed again, giving the same result as
            // mapping the element directly.
            gson.fromJson<T>(json.toString(), t)
        }
    }

    fun <T> formJsonToArray(json: String?, t: Type): T?{
        return if (json == null) {
            null
        } else {
            gson.fromJson<T>(json, t)
        }
    }

    fun string(`object`: Any): String {
        return gson.toJson(`object`)
    }

    /**
     * 获取数组
     * @param jsonString a reply object, whose "data" array is read
     * @param cls
     * @return
     */
    fun <T> getArrays(jsonString: String, cls: Class<T>): List<T>? {
        // If any step throws, the empty list created here is returned instead of null.
        var list: MutableList<T>? = ArrayList()
        try {
            val gson = Gson()
            val jsonObj = JSONObject(jsonString)
            val array = jsonObj.getJSONArray("data")
            // The element type is built from cls, since T itself is erased at run time.
            list = gson.fromJson(array.toString(), TypeToken.getParameterized(List::class.java, cls).type)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return list
    }

    /**
     * java 对象 --------> Json 对象 JsonElement
     * @param src
     * @return
     */
    fun toJson(src: Any?): JsonElement? {
        // A null source gives null rather than a JsonNull element.
        return if (src == null) {
            null
        } else gson.toJsonTree(src)
    }

    /**
     * Json 对象 --------> java 对象 T 类型
     * @param json
     * @param typeOfT
     * @return
     */
    fun <T> fromJson(json: JsonElement?, typeOfT: Type): T? {
        // A null element gives null instead of being passed to Gson.
        return if (json == null) {
            null
        } else gson.fromJson<T>(json, typeOfT)
    }
}
