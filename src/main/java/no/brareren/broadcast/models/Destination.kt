/*
 * Parcelable holder for one destination, keeping ip, port and url all as strings.
 */
package no.brareren.broadcast.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Destination(
	var ip: String,
	var port: String,
	var url: String
) : Parcelable
