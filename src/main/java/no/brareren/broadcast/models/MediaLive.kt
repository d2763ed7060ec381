/*
 * Pairs a channel ID with an input ID and parcels them as two strings, channel first; the parcel
 * constructor reads them in that same order, so reordering either side would swap the fields.
 */
package no.brareren.broadcast.models

import android.os.Parcel
import android.os.Parcelable

data class MediaLive(
        var channelId: String,
        var inputId: String
): Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelId)
        parcel.writeString(inputId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaLive> {
            override fun createFromParcel(parcel: Parcel): MediaLive = MediaLive(parcel)

            override fun newArray(size: Int): Array<MediaLive?> = arrayOfNulls(size)
        }
    }
}
