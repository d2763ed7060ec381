/*
 * Turns failed Retrofit responses into one readable message. parseError reads the error body as
 * JSON and takes status, error and an errors field, which may be a list of strings or an object
 * mapping field names to message lists. handleErrorBody joins that text with any X-Message header,
 * and unwrapResponse throws it for unsuccessful responses.
 */
package no.brareren.broadcast.network

import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class BaseNetworkApi {
    /**
     * string() reads and consumes the body, so each response's error body can be parsed only once.
     */
    fun parseError(responseBody: ResponseBody?): ServerError = parseError(responseBody?.string())

    private fun parseError(response: String?): ServerError {
        val error = ServerError()
        // A body that is no JSON, such as a proxy's error page, gives an empty error.
        val obj = try { JSONObject(response) } catch (e: JSONException) { return error }
        var errorList: JSONArray?
        var messages: JSONArray
        var index: Int
        var length: Int
        val buf: StringBuffer
        if (obj.has("status"))
            error.status = obj.getInt("status")

        if (obj.has("error"))
            error.error = obj.getString("error")

        // For example, {"error":"Invalid","errors":{"email":["is blank","is short"]}} yields
        // "Invalid, email: is blank, is short".
        if (obj.has("errors")) {
            // optJSONArray gives null when errors is an object, and that selects the object branch
            // below.
            errorList = obj.optJSONArray("errors")
            buf = StringBuffer()
            if (errorList != null) {
                index = 0
                length = errorList.length()
                while (index < length) {
                    if (buf.isNotEmpty()) buf.append(", ")
                    buf.append(errorList.getString(index))
                    ++index
                }
            } else {
                val errors = obj.optJSONObject("errors")
                val nameCount = errors.names().length()
                var nameIndex = 0
                while (nameIndex < nameCount) {
                    if (buf.isNotEmpty()) buf.append(", ")
                    val name = errors.names().getString(nameIndex)
                    messages = errors.getJSONArray(name)
                    buf.append(name).append(": ")
                    length = messages.length()
                    var i = 0
                    while (i < length) {
                        if (i != 0) buf.append(", ")
                        buf.append(messages.getString(i))
                        i++
                    }
                    nameIndex++
                }
            }

            if (buf.isNotEmpty()) {
                if (error.error != null && error.error!!.isNotEmpty()) error.error = error.error!! + ", " + buf.toString()
                else error.error = buf.toString()
            }
        }

        return error
    }

    fun handleErrorBody(response: Response<*>): String {
        var res: String? = null
        val errorResponse = parseError(response.errorBody())
        if (errorResponse.error != null)
            res = errorResponse.error

        val headerResponse = response.headers().get("X-Message")
        if (headerResponse != null)
            // The header is appended only when it differs from the body text, so equal texts
            // appear once.
            res = if (res != null && res != headerResponse) "$res, $headerResponse" else headerResponse

        // When neither text is present, the message falls back to the raw status, for example
        // "Response code: 500".
        if (res == null) res = "Response code: " + response.raw().code
        return res
    }

    /**
     * Formats with the device locale and a numeric zone offset such as +0100, and a null date
     * gives null.
     */
    protected fun dateFormat(d: Date?): String? = d?.let { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(it) }

    protected fun <T> unwrapResponse(resp: Response<T>): T {
        // Unsuccessful codes throw with the handleErrorBody message, and an empty body on success
        // throws too, so callers get either a non-null value or an exception.
        if (!resp.isSuccessful) throw RuntimeException(handleErrorBody(resp))
        if (resp.body() == null) throw RuntimeException("null body response")
        return resp.body()!!
    }
}
