@file:JvmName("ImageKt")

package no.brareren.broadcast.models

/**
 * Absolute http or https URLs, matched case-insensitively, pass through unchanged, and so does
 * null. Anything else is appended to the host prefix.
 */
fun String?.getFullUrl(): String? {
    return when {
        this?.toLowerCase()?.startsWith("http://") == true -> this
        this?.toLowerCase()?.startsWith("https://") == true -> this
        this == null -> null
        else -> "https://media-host.example${this}"
    }
}
