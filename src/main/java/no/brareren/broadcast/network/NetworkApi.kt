/*
 * Wraps ApiInterface calls with a connectivity check. Each method returns null when no connected
 * network is reported, throws ServerException with handleErrorBody's message on an unsuccessful
 * response, and otherwise returns the parsed body, which may itself be null.
 */
package no.brareren.broadcast.network

import android.content.Context
import android.net.ConnectivityManager
import no.brareren.broadcast.core.ServerException
import no.brareren.broadcast.models.Event
import no.brareren.broadcast.models.Metric
import no.brareren.broadcast.models.User

class NetworkApi(context: Context, val apiInterface: ApiInterface) : BaseNetworkApi() {
    private var connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * This is read again on every access from the active network info, so each request sees the
     * current state.
     */
    private val isNetworkAvailable: Boolean
        get() {
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }


    suspend fun login(userEmail: String?, userPassword: String?): User? {
        if (!isNetworkAvailable) return null

        val response = apiInterface.login(userEmail, userPassword)
        if (!response.isSuccessful) throw ServerException(handleErrorBody(response))

        return response.body()
    }

    suspend fun getEvents(): List<Event>? {
        if (!isNetworkAvailable) return null

        val response = apiInterface.getEvents()
        if (!response.isSuccessful) throw ServerException(handleErrorBody(response))

        // Only the events list is returned, and a missing body gives null, the same as being
        // offline.
        return response.body()?.events
    }

    suspend fun getMetricsData(channelId: String?, metricName: String?): Metric? {
        if (!isNetworkAvailable) return null

        val response = apiInterface.getMetricsData(channelId, metricName)
        if (!response.isSuccessful) throw ServerException(handleErrorBody(response))

        return response.body()
    }
}
