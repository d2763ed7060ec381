/*
 * Feeds Event items into a RecyclerView. EventDiffCallback decides which items changed, each new
 * row inflates one layout, and EventViewHolder fills it.
 */
package no.brareren.broadcast.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import no.brareren.broadcast.R
import no.brareren.broadcast.models.Event

class EventsAdapter(var clickListener: View.OnClickListener) :
    ListAdapter<Event, EventViewHolder>(EventDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.even_item, parent, false)
        // The listener is attached when a view is created, not on each bind. So reassigning
        // clickListener only reaches views inflated afterwards.
        view.setOnClickListener(clickListener)

        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
