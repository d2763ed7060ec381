/*
 * Unchecked exception carrying a message string and no cause.
 */
package no.brareren.broadcast.core

class ServerException(message: String) : RuntimeException(message)
