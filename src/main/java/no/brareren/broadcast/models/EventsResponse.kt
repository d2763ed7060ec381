/*
 * Holds an events list, empty by default, plus a last-update string.
 */
package no.brareren.broadcast.models

class EventsResponse {
    var lastUpdateAt: String? = null
    var events: MutableList<Event> = mutableListOf()
}
