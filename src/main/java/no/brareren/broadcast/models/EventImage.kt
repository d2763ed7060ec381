/*
 * Holds an event's image URL and two optional Image variants, and parcels them so the parcel
 * constructor reads exactly what writeToParcel wrote: the URL string, then for each variant an int
 * flag and, only when it is 1, that Image's string.
 */
package no.brareren.broadcast.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventImage(
        var url: String? = null,
        @SerializedName("default")
        var defaultImage: Image? = null,
        var iphone2x: Image? = null
): Parcelable {
    /**
     * A nonzero flag means an Image follows; 0 yields null and reads nothing more for that slot.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt().let { if (it != 0) Image(parcel) else null },
            parcel.readInt().let { if (it != 0) Image(parcel) else null }
    )

    val fullUrl: String? get() = url.getFullUrl()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // Each optional image is preceded by a presence flag
        val defaultImage = this.defaultImage
        if (defaultImage != null) {
            parcel.writeInt(1)
            defaultImage.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        val iphone2x = this.iphone2x
        if (iphone2x != null) {
            parcel.writeInt(1)
            iphone2x.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventImage> {

            override fun createFromParcel(parcel: Parcel): EventImage = EventImage(parcel)

            override fun newArray(size: Int): Array<EventImage?> = arrayOfNulls(size)
        }

    }
}
