/*
 * Carries a response with only a status code, message and request id, made Parcelable so it can be
 * passed in a Bundle or Intent.
 */
package styd.saas.staff.mvp.model.bean

import android.os.Parcel
import android.os.Parcelable

data class CommonBean(val code: Int, val msg: String,
                      val req_id: String
) : Parcelable {
    /**
     * Reads int, string, string in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(code)
        writeString(msg)
        writeString(req_id)
    }

    companion object CREATOR : Parcelable.Creator<CommonBean> {
        override fun createFromParcel(parcel: Parcel): CommonBean = CommonBean(parcel)
        override fun newArray(size: Int): Array<CommonBean?> = arrayOfNulls(size)
    }
}
