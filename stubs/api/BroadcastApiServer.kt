// Stand-in for the broadcast API server, which can't be had here: a small HTTP server on loopback that
// serves the three calls of ApiInterface from the users, events and metric values in broadcast-api.json
// beside it. Run alone: see the README.
package stubs.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class BroadcastApiServer(port: Int, dataFile: File = File("stubs/api/broadcast-api.json")) {
    private val gson = Gson()
    private val data = gson.fromJson(dataFile.readText(), JsonObject::class.java)
    private val users = data.getAsJsonArray("users").map { it.asJsonObject }
    private val sessions = ConcurrentHashMap<String, JsonObject>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/api/v1/login") { respond(it, login(it)) }
        server.createContext("/api/v1/broadcast/get_stream_events") { respond(it, events(it)) }
        server.createContext("/api/v1/broadcast/get_metrics_data") { respond(it, metric(it)) }
    }

    fun start(): BroadcastApiServer = apply { server.start() }

    private fun login(exchange: HttpExchange): Pair<Int, Any> {
        if (exchange.requestMethod != "POST") return error(405, "Method not allowed")
        val form = parameters(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val user = users.firstOrNull { it["email"].asString.equals(form["user[email]"], ignoreCase = true) }
        if (user == null || user["password"].asString != form["user[password]"]) {
            return error(401, "Invalid email or password")
        }
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return 200 to mapOf("auth_token" to token, "first_name" to user["first_name"].asString,
            "last_name" to user["last_name"].asString, "email" to user["email"].asString)
    }

    private fun events(exchange: HttpExchange): Pair<Int, Any> {
        val user = sessions[parameters(exchange.requestURI.rawQuery)["token"]] ?: return error(401, "Not signed in")
        return 200 to mapOf("last_update_at" to timestamp(), "events" to user["events"])
    }

    private fun metric(exchange: HttpExchange): Pair<Int, Any> {
        val query = parameters(exchange.requestURI.rawQuery)
        if (sessions[query["token"]] == null) return error(401, "Not signed in")
        val channelId = query["channel_id"]
        val name = query["metric_name"]
        val value = data.getAsJsonObject("metrics").getAsJsonObject(channelId ?: "")?.get(name ?: "")
            ?: return error(404, "No metric $name for channel $channelId")
        return 200 to mapOf("label" to name, "timestamp" to timestamp(), "value" to value,
            "pipeline" to (query["pipeline"]?.toIntOrNull() ?: 0), "channel_id" to channelId!!.toLong())
    }

    private fun error(status: Int, message: String) = status to mapOf("status" to status, "error" to message)

    private fun timestamp(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    private fun parameters(encoded: String?): Map<String, String> = (encoded ?: "").split('&')
        .filter { it.contains('=') }
        .associate { pair -> pair.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }

    private fun respond(exchange: HttpExchange, answer: Pair<Int, Any>) {
        val body = gson.toJson(answer.second).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.first, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

/** Arguments: the port (8080 if none) and the data file. */
fun main(args: Array<String>) {
    val server = BroadcastApiServer(args.getOrNull(0)?.toInt() ?: 8080,
        File(args.getOrNull(1) ?: "stubs/api/broadcast-api.json")).start()
    println("Broadcast API stand-in on ${server.url}")
}
