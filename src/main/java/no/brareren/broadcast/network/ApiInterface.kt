/*
 * Declares the three HTTP calls as Retrofit suspend functions returning the raw Response, so
 * callers check the status and error body themselves.
 */
package no.brareren.broadcast.network

import no.brareren.broadcast.models.EventsResponse
import no.brareren.broadcast.models.Metric
import no.brareren.broadcast.models.User
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {
    @FormUrlEncoded
    @POST("api/v1/login")
    suspend fun login(
        @Field("user[email]") userEmail: String?,
        @Field("user[password]") userPassword: String?
    ): Response<User>

    @GET("api/v1/broadcast/get_stream_events")
    suspend fun getEvents(): Response<EventsResponse>

    /**
     * The pipeline=0 query is fixed in the path, so every metrics request sends it along with
     * channel_id and metric_name.
     */
    @GET("api/v1/broadcast/get_metrics_data?pipeline=0")
    suspend fun getMetricsData(@Query("channel_id") channelId: String?, @Query("metric_name") metricName: String?): Response<Metric>
}
