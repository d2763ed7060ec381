/*
 * Converts Date for Gson. Writing uses the DATE_FORMAT pattern in the device's default locale, and
 * reading passes the element's string to UniversalDateFormat.parseDate.
 */
package no.brareren.broadcast.core

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GsonDateAdapter : JsonSerializer<Date>,
    JsonDeserializer<Date> {

    @Synchronized
    override fun serialize(
        date: Date,
        type: Type,
        jsonSerializationContext: JsonSerializationContext
    ): JsonElement {
        // SimpleDateFormat is not thread-safe, so a new one is built on each call. The trailing Z
        // writes the zone offset, such as +0100.
        val dateFormat = SimpleDateFormat(AppConstants.DATE_FORMAT, Locale.getDefault())
        return JsonPrimitive(dateFormat.format(date))
    }

    @Synchronized
    override fun deserialize(
        jsonElement: JsonElement,
        type: Type,
        jsonDeserializationContext: JsonDeserializationContext
    ): Date {
        // asString throws for a JSON object element, before parsing starts.
        return UniversalDateFormat.parseDate(jsonElement.asString)
    }
}
