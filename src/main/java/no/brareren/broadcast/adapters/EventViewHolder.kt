/*
 * Shows one Event as a list row: its title, plus a caption joining its start and end times
 * formatted as day.month.year, hours:minutes.
 */
package no.brareren.broadcast.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brareren.broadcast.R

import java.text.SimpleDateFormat

import kotlinx.android.extensions.LayoutContainer

import no.brareren.broadcast.models.Event

class EventViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    val formatter = SimpleDateFormat("dd.MM.yyyy, HH:mm")

    fun bind(event: Event) {
        containerView.findViewById<TextView>(R.id.tvTitle).text = event.title
        // The tag lets code holding this view, such as the shared click listener, read which event
        // is bound.
        containerView.tag = event

        containerView.findViewById<TextView>(R.id.tvCaption).apply {
            // A null time becomes an empty string, so with both times null the caption is just " -
            // ".
            text = event.startAt?.let { formatter.format(it) }.orEmpty() + " - " + event.endAt?.let { formatter.format(it) }.orEmpty()
        }
    }
}
