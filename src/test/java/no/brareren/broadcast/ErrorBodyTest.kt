package no.brareren.broadcast

import no.brareren.broadcast.network.BaseNetworkApi

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody

import org.junit.Assert.assertEquals
import org.junit.Test

import retrofit2.Response

class ErrorBodyTest {
    private val api = object : BaseNetworkApi() {}

    private fun message(body: String, xMessage: String? = null): String {
        val raw = okhttp3.Response.Builder().code(422).message("Unprocessable").protocol(Protocol.HTTP_1_1)
            .request(Request.Builder().url("http://localhost/").build())
            .apply { if (xMessage != null) header("X-Message", xMessage) }.build()
        return api.handleErrorBody(Response.error<Any>(body.toResponseBody("application/json".toMediaType()), raw))
    }

    @Test
    fun errorsAreJoinedAfterTheErrorText() {
        assertEquals("Bad request, taken, invalid", message("""{"error":"Bad request","errors":["taken","invalid"]}"""))
        assertEquals("email: taken, invalid, name: blank",
            message("""{"errors":{"email":["taken","invalid"],"name":["blank"]}}"""))
    }

    @Test
    fun theXMessageHeaderFollowsUnlessItRepeats() {
        assertEquals("Bad request, Try again", message("""{"error":"Bad request"}""", "Try again"))
        assertEquals("Bad request", message("""{"error":"Bad request"}""", "Bad request"))
        assertEquals("Try again", message("{}", "Try again"))
    }

    @Test
    fun withNeitherTheStatusCodeIsTold() {
        assertEquals("Response code: 422", message("{}"))
        // An error page or an empty body from a proxy is no JSON.
        assertEquals("Response code: 422", message("<html>Bad Gateway</html>"))
        assertEquals("Response code: 422", message(""))
    }
}
