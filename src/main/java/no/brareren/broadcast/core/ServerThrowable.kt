/*
 * Throwable whose message is always the server error string given at construction.
 */
package no.brareren.broadcast.core

class ServerThrowable(private val serverError: String) : Throwable() {
    override val message: String?
        get() = serverError
}
