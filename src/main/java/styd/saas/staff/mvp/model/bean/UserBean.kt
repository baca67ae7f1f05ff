/*
 * Models a response holding a result code, message, request id and an optional payload. The
 * payload holds a user profile, sales totals, three stat counters and three flags. It is built as
 * nested immutable Kotlin data classes that can all be serialized with Java serialization.
 */
package styd.saas.staff.mvp.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only data is nullable, so callers must handle a missing payload. Every nested class implements
 * Serializable because serializing a UserBean walks the whole object tree, and any member that is
 * not serializable would make it throw.
 */
data class UserBean(val code: Int, val msg: String, val data: Data?,val req_id: String) : Serializable{
    data class Data(val user_info: UserInfo,
                    val data_stat: DataStat,
                    val special_flag: Boolean,
                    val add_member_flag: Boolean,
                    val entrance_list_flag: Boolean): Serializable {
        data class UserInfo(val nickname: String,
                            val sex: Int,
                            val mobile: String,
                            val position: String,
                            val signature: String,
                            val intro: String,
                            val avatar_url: String,
                            val web_token:String,
                            val brand_name:String): Serializable
        /**
         * members is declared as ArrayList, not List, so the field's type is itself Serializable.
         */
        data class DataStat(val members: ArrayList<String>,
                            val sale: Sale,
                            val stat:Stat): Serializable{
            data class Sale(val today:String,val week:String,val month:String):Serializable
            /**
             * Member1, Sales and Coach have identical fields but stay separate types.
             */
            data class Stat(val member_1: Member1,val sales:Sales,val coach:Coach):Serializable{
                data class Member1(val num:Int,val show:Int,val next:String):Serializable
                data class Sales(val num:Int,val show:Int,val next:String):Serializable
                data class Coach(val num:Int,val show:Int,val next:String):Serializable
            }
        }
    }
    companion object {
        /**
         * Java serialization compares this id when reading, so changing it stops earlier
         * serialized instances from deserializing.
         */
        private const val serialVersionUID: Long = 6550825214557206521L
    }
}
