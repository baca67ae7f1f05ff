/*
 * Models a response with a status code, message, request id and an optional payload as nested
 * Parcelable data classes, so it can travel in a Bundle or Intent. Each class writes its fields in
 * writeToParcel and reads them back in its Parcel constructor in the same order, and its companion
 * CREATOR calls that constructor, so both sides must change together. The payload holds a list of
 * Info entries plus one Current entry.
 */
package styd.saas.staff.mvp.model.bean

import android.os.Parcel
import android.os.Parcelable

data class CoachBean(val code: Int, val msg: String, val data: Data?,
                     val req_id: String) : Parcelable {
    /**
     * Reads int, string, nested Data, string, exactly as writeToParcel writes them; any mismatch
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readParcelable<Data>(Data::class.java.classLoader),
            parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(code)
        writeString(msg)
        // writeParcelable stores the class name before the fields, which is why the reader passes
        // a class loader.
        writeParcelable(data, flags)
        writeString(req_id)
    }

    data class Data(
            val coach_mapping: ArrayList<Info>,
            val order_info: Current
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
                parcel.createTypedArrayList(Info.CREATOR),
                parcel.readParcelable<Current>(Current::class.java.classLoader)
        )

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
            writeTypedList(coach_mapping)
            writeParcelable(order_info, flags)
        }

        data class Info(
                val id: Int,
                val nickname: String
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                    parcel.readInt(),
                    parcel.readString()
            )

            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
                writeInt(id)
                writeString(nickname)
            }

            /**
             * Named CREATOR so Android finds it as the static CREATOR field when unparceling Info.
             */
            companion object CREATOR : Parcelable.Creator<Info> {
                override fun createFromParcel(parcel: Parcel): Info = Info(parcel)
                override fun newArray(size: Int): Array<Info?> = arrayOfNulls(size)
            }
        }

        data class Current(
                val coach_id: Int,
                val nickname: String
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                    parcel.readInt(),
                    parcel.readString()
            )

            override fun describeContents() = 0

            override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
                writeInt(coach_id)
                writeString(nickname)
            }

            companion object CREATOR : Parcelable.Creator<Current> {
                override fun createFromParcel(parcel: Parcel): Current = Current(parcel)
                override fun newArray(size: Int): Array<Current?> = arrayOfNulls(size)
            }
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data = Data(parcel)
            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<CoachBean> {
        override fun createFromParcel(parcel: Parcel): CoachBean = CoachBean(parcel)
        override fun newArray(size: Int): Array<CoachBean?> = arrayOfNulls(size)
    }
}
