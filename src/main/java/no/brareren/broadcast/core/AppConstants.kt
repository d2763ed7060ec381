/*
 * Shared string keys, and the date pattern GsonDateAdapter writes.
 */
package no.brareren.broadcast.core

object AppConstants {
    const val USER_JSON: String = "USER_JSON"
    const val LAST_LOGIN = "LAST_LOGIN"
    const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
}
