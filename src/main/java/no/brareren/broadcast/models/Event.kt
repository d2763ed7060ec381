/*
 * Parcelable event model whose period property turns the start and end times into one display
 * string.
 */
package no.brareren.broadcast.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Parcelize
data class Event(
	var id: Long = 0,
	var title: String? = null,
	var description: String? = null,
	var organizerId: Int = 0,
	var startAt: Date? = null,
	var endAt: Date? = null,
	var image: EventImage? = null,
	var mediaLive: MediaLive,
	var inputDestinations: List<Destination>? = null,
	var streamName: String,
	var streamType: String
) : Parcelable {
	/**
	 * Empty unless both startAt and endAt are set; otherwise each is formatted as "dd MMM yyyy
	 * HH:mm" and the two are joined by " - ".
	 */
	val period: String
		get() = if (startAt != null) {
			if (endAt != null) {
				formatter.format(startAt!!) + " - " + formatter.format(endAt!!)
			} else ""
		} else ""

	companion object {
		/**
		 * Built once with the locale in effect when the class loads, so later locale changes do
		 * not alter month names.
		 */
		private val formatter = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())
	}
}
