/*
 * Response holder; only the nested Data is Serializable, not the outer class.
 */
package styd.saas.staff.mvp.model.bean

import java.io.Serializable

data class DmallBean(var code: Int, var msg: String,
                     var data: Data?
){
    data class Data(val is_show: Int,
                    val url: String
    ):Serializable
}
