/*
 * Wraps one optional URL that parcels as a single string and resolves to an absolute address
 * through getFullUrl; EventImage writes and reads it inline after its own presence flag.
 */
package no.brareren.broadcast.models

import android.os.Parcel
import android.os.Parcelable

class Image(var url: String? = null): Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()
    )

    val fullUrl: String? get() = url.getFullUrl()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image = Image(parcel)

            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
