/*
 * Parses date strings in many layouts by testing each one against a table of regexes and parsing
 * it with the SimpleDateFormat pattern paired with the match. parseDate scans the whole table,
 * keeps the last match and passes it to parseWithFormat. Input that matches nothing, or that fails
 * to parse, yields the epoch date instead of an exception.
 */
package no.brareren.broadcast.core

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

object UniversalDateFormat {
    /**
     * Order matters because mapOf keeps insertion order and later matches override earlier ones.
     * For example, "2020-01-02T10:20:30+0100" matches both the ".*:\d{2}(\+|-)\d{4}$" entry and
     * the later ".*T.*:\d{2}(\+|-)\d{4}$" entry, so "yyyy-MM-dd'T'HH:mm:ssZ" is used.
     */
    private val formatsMap = mapOf(
        """.*T\d{2}:\d{2}:\d{2}.\d{3}Z$""" to "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        """.*:\d{2}(\+|-)\d{4}$""" to "yyyy-MM-dd HH:mm:ssZ",
        """.*\s.*:\d{2}\.\d{3}\s(\+|-)\d{4}$""" to "yyyy-MM-dd HH:mm:ss.SSS Z",
        """.*T.*\.\d{3}(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
        """.*\s.*:\d{2}\.\d{3}(\+|-)\d{4}$""" to "yyyy-MM-dd HH:mm:ss.SSSZ",
        """.*\s.*:\d{2}\s(\+|-)\d{4}$""" to "yyyy-MM-dd HH:mm:ss Z",
        """.*\s\d{2}:\d{2}:\d{2}$""" to "yyyy-MM-dd HH:mm:ss",
        """.*\s\d{2}:\d{2}:\d{2}.\d{3}Z$""" to "yyyy-MM-dd HH:mm:ss.SSS'Z'",
        """.*T\d{2}:\d{2}:\d{2}.\d{6}$""" to "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
        """^\d{4}-\d{2}-\d{2}$""" to "yyyy-MM-dd",

        """.*T.*\.\d{3}\s(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd'T'HH:mm:ss.SSS ZZZZZ",
        """.*T.*:\d{2}(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
        """.*T.*:\d{2}\s(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd'T'HH:mm:ss ZZZZZ",
        """.*T.*:\d{2}\.\d{3}(\+|-)\d{4}$""" to "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        """.*T.*:\d{2}\.\d{3}\s(\+|-)\d{4}$""" to "yyyy-MM-dd'T'HH:mm:ss.SSS Z",
        """.*T.*:\d{2}(\+|-)\d{4}$""" to "yyyy-MM-dd'T'HH:mm:ssZ",
        """.*T.*:\d{2}\s(\+|-)\d{4}$""" to "yyyy-MM-dd'T'HH:mm:ss Z",
        """.*T\d{2}:\d{2}:\d{2}$""" to "yyyy-MM-dd'T'HH:mm:ss",

        """.*\s.*\.\d{3}(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd HH:mm:ss.SSSZZZZZ",
        """.*\s.*\.\d{3}\s(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd HH:mm:ss.SSS ZZZZZ",
        """.*\s.*:\d{2}(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd HH:mm:ssZZZZZ",
        """.*\s.*:\d{2}\s(\+|-)\d{2}:\d{2}$""" to "yyyy-MM-dd HH:mm:ss ZZZZZ"
    )

    @Throws(ParseException::class)
    private fun parseWithFormat(dateStr: String, format: String): Date {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between calls.
        val dateFormat: DateFormat = SimpleDateFormat(format, Locale.getDefault())
        // A closing 'Z' is the UTC zone letter.
        if (format.endsWith("'Z'")) dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        // Patterns with neither a zone field nor a literal 'Z', such as "yyyy-MM-dd", are read in
        // the device's default time zone.
        return dateFormat.parse(dateStr)
    }

    /**
     * @param dateStr              [String] representing the date
     * Returns the epoch date when no known format matches or parsing fails.
     */
    fun parseDate(dateStr: String): Date {
        try {
            var format: String? = null
            // the last matching pattern wins
            for ((key, value) in formatsMap) {
                // Regex.matches needs the whole string to match, and each pattern is compiled
                // again on every call.
                if (Regex(key).matches(dateStr)) {
                    format = value
                }
            }
            if (format != null) {
                return parseWithFormat(dateStr, format)
            }
        } catch (e: ParseException) {
            // Only ParseException is caught here; it is logged, and control falls through to the
            // epoch fallback.
            Timber.e(e, "Can't parse $dateStr as date")
        }
        // Date(0) is the Unix epoch, so callers cannot tell a failed parse from that actual
        // instant.
        return Date(0)
    }
}
