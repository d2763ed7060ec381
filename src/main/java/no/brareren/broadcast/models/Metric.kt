/*
 * Carries one labeled sample, a Float value at a Date timestamp tagged with pipeline and channel
 * numbers, and parcels it so it can pass between Android components.
 */
package no.brareren.broadcast.models

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class Metric(
        var label: String,
        var timestamp: Date,
        var value: Float,
        var pipeline: Int,
        var channelId: Int): Parcelable {
    /**
     * The Date goes through Java serialization, so the reader casts readSerializable back to Date;
     * the five reads must follow the write order label, timestamp, value, pipeline, channelId.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readSerializable() as Date,
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeSerializable(timestamp)
        parcel.writeFloat(value)
        parcel.writeInt(pipeline)
        parcel.writeInt(channelId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Metric> {
            override fun createFromParcel(parcel: Parcel): Metric {
                return Metric(parcel)
            }

            override fun newArray(size: Int): Array<Metric?> {
                return arrayOfNulls(size)
            }
        }
    }
}
