/*
 * Defines the appointment class detail response as Android Parcelable objects so it can be passed
 * through a Parcel, for example in an Intent or Bundle. The outer bean holds a code, message and
 * request id around one Data object; Data holds the class, shop and time details plus an optional
 * list of Apply entries. Each type rebuilds itself in a secondary constructor that reads fields in
 * exactly the order its writeToParcel writes them. Data is nested with
 * writeParcelable/readParcelable, and Apply lists with writeTypedList/createTypedArrayList, so the
 * three types' field orders must change together.
 */
package styd.saas.staff.mvp.model.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 预约课详情数据
 */

data class AppointDetailBean(
        val code: Int,
        val msg: String,
        val data: Data,
        val req_id: String
): Parcelable{
    /**
     * Reads code, msg, data and req_id in the same order that writeToParcel writes them. Data is
     * rebuilt through readParcelable using the class loader that loaded Data.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readParcelable(Data::class.java.classLoader),
            parcel.readString()
            ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(msg)
        // writeParcelable records the object's class before calling Data.writeToParcel, which lets
        // readParcelable in the constructor find Data's CREATOR.
        parcel.writeParcelable(data, flags)
        parcel.writeString(req_id)
    }

    /**
     * Returning 0 declares that no special objects such as file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the static CREATOR field by name to rebuild instances. newArray returns an
     * array of the requested size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<AppointDetailBean> {
        override fun createFromParcel(parcel: Parcel): AppointDetailBean {
            return AppointDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<AppointDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    //展示当前日期的预约课具体哪节课，哪个场次，哪个时间
    data class Data(
            val id : Int,
            val class_id : Int,
            val class_type : Int,
            var class_name : String?,
            val fee_type: Int,
            val nickname: String?,
            val avatar_url: String?,
            val shop_id: Int,
            val change: Boolean,
            val shop_name: String?,
            val time  : String?,
            val time_sort : Int,
            val date  : String?,
            val date_w : String?,
            val apply_desc : String?,
            val apply_list : ArrayList<Apply>?,
            val ptm_flag: Int
    ): Parcelable{
        /**
         * Reads the 17 values in the same order as writeToParcel, so inserting a field in one
         * place requires the same change in the other. The change flag is read as a byte, and any
         * non-zero value becomes true.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readByte() != 0.toByte(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(Apply.CREATOR),
                parcel.readInt()
                                                      ) {
        }

        /**
         * dest is nullable, and each write is guarded by ?.run, so a null dest writes nothing.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.run { writeInt(id) }
            dest?.run { writeInt(class_id) }
            dest?.run { writeInt(class_type) }
            dest?.run { writeString(class_name) }
            dest?.run { writeInt(fee_type) }
            dest?.run { writeString(nickname) }
            dest?.run { writeString(avatar_url) }
            dest?.run { writeInt(shop_id) }
            // Booleans travel as one byte: change = true writes 1, which the constructor reads
            // back as true.
            dest?.run { writeByte((if(change) 1 else 0).toByte()) }
            dest?.run { writeString(shop_name) }
            dest?.run { writeString(time) }
            dest?.run { writeInt(time_sort) }
            dest?.run { writeString(date) }
            dest?.run { writeString(date_w) }
            dest?.run { writeString(apply_desc) }
            // writeTypedList writes the element count, or -1 for a null list, then each Apply
            // through its own writeToParcel. createTypedArrayList in the constructor reverses
            // this, so a null apply_list comes back as null and an empty list comes back empty.
            dest?.run { writeTypedList(apply_list) }
            dest?.run { writeInt(ptm_flag) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * One entry of Data.apply_list, holding a member's booking with its seat, contact, time,
         * contract and status fields. It is written and read only through the typed-list calls in
         * Data.
         */
        data class Apply(
                val id: Int,
                val seat_number: String?,
                val member_id: Int,
                val avatar_url: String?,
                val nickname: String?,
                val mobile: String?,
                val photo: String?,
                val time: String?,
                val date: String?,
                val date_w: String?,
                val time_to: String?,
                val time_sort : Int,
                val class_name: String?,
                val class_type: Int,
                val fee_type: Int,
                val note: String?,
                val status: Int,
                val is_checkin: Int,
                val contract_id: Int,
                val class_id: Int,
                val  shop_id: Int,
                val change: Boolean,
                val checkin: Boolean,
                val cancel: Boolean,
                val title: String?,
                val valid_to: String?,
                val ptm_flag: Int
        ): Parcelable{
            /**
             * Reads 27 values in write order. The three consecutive bytes near the end are change,
             * checkin and cancel, and each non-zero byte becomes true.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readByte() != 0.toByte(),
                    parcel.readByte() != 0.toByte(),
                    parcel.readByte() != 0.toByte(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt()
                                                          ) {
            }

            /**
             * Mirrors the constructor's order field for field. A reordered or missing write here
             * would shift every later read in the constructor.
             */
            override fun writeToParcel(dest: Parcel?, flags: Int) {
                dest?.run { writeInt(id) }
                dest?.run { writeString(seat_number) }
                dest?.run { writeInt(member_id) }
                dest?.run { writeString(avatar_url) }
                dest?.run { writeString(nickname) }
                dest?.run { writeString(mobile) }
                dest?.run { writeString(photo) }
                dest?.run { writeString(time) }
                dest?.run { writeString(date) }
                dest?.run { writeString(date_w) }
                dest?.run { writeString(time_to) }
                dest?.run { writeInt(time_sort) }
                dest?.run { writeString(class_name) }
                dest?.run { writeInt(class_type) }
                dest?.run { writeInt(fee_type) }
                dest?.run { writeString(note) }
                dest?.run { writeInt(status) }
                dest?.run { writeInt(is_checkin) }
                dest?.run { writeInt(contract_id) }
                dest?.run { writeInt(class_id) }
                dest?.run { writeInt(shop_id) }
                // Each of the three flags takes its own byte, written as 1 for true and 0 for
                // false.
                dest?.run { writeByte((if(change) 1 else 0).toByte()) }
                dest?.run { writeByte((if(checkin) 1 else 0).toByte()) }
                dest?.run { writeByte((if(cancel) 1 else 0).toByte()) }
                dest?.run { writeString(title) }
                dest?.run { writeString(valid_to) }
                dest?.run { writeInt(ptm_flag) }
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Data's constructor passes this CREATOR to createTypedArrayList, which calls
             * createFromParcel once per list element.
             */
            companion object CREATOR : Parcelable.Creator<Apply> {
                override fun createFromParcel(parcel: Parcel): Apply {
                    return Apply(parcel)
                }

                override fun newArray(size: Int): Array<Apply?> {
                    return arrayOfNulls(size)
                }
            }

        }

    }

}
