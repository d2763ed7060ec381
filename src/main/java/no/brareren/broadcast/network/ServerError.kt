/*
 * Mutable status and error text that error-body parsing fills in.
 */
package no.brareren.broadcast.network

data class ServerError(var status: Int = 0, var error: String? = null)
