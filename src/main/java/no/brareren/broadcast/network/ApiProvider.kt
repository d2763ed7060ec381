/*
 * Builds the Retrofit client behind ApiInterface, and each getApiInterface call makes a new OkHttp
 * client that uses the given timeout, in seconds, for connect, write and read. Requests pass
 * through defaultParams, which adds JSON headers and the locale, version and token parameters, and
 * then through a network-level certificate-transparency check. Context, AppState and Gson are
 * injected lazily from Koin, so Koin must be running before the first client is built or the first
 * request fails.
 */
package no.brareren.broadcast.network

import android.content.Context
import com.babylon.certificatetransparency.certificateTransparencyInterceptor
import com.google.gson.Gson
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLPeerUnverifiedException
import no.brareren.broadcast.R
import no.brareren.broadcast.core.AppState
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.java.KoinJavaComponent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.io.IOException

object ApiProvider {
    private val TIME_UNIT = TimeUnit.SECONDS
    private val context: Context by KoinJavaComponent.inject(Context::class.java)
    private val appState: AppState by KoinJavaComponent.inject(AppState::class.java)
    private val gson: Gson by KoinJavaComponent.inject(Gson::class.java)

    fun getApiInterface(timeout: Long): ApiInterface =
        getInterface(System.getProperty("broadcast.api.url", "https://broadcast-api.example"), timeout).create(ApiInterface::class.java)

    private fun getInterface(baseUrl: String, timeout: Long): Retrofit {
        val certTransparencyInterceptor = certificateTransparencyInterceptor {
            +"*.broadcast-api.example"
            -"legacy.babylonhealth.com"
        }

        // Built but never attached to the client.
        val logger = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        val client = OkHttpClient.Builder().apply {
            connectTimeout(timeout, TIME_UNIT)
            writeTimeout(timeout, TIME_UNIT)
            readTimeout(timeout, TIME_UNIT)

            addInterceptor(defaultParams)
            addNetworkInterceptor(certTransparencyInterceptor)
        }.build()

        return Retrofit.Builder()
            .baseUrl("$baseUrl/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
    }

    private val defaultParams = Interceptor { chain ->
        val requestBuilder = chain.request().newBuilder()
        requestBuilder.addHeader("Content-Type", "application/json")
        requestBuilder.addHeader("Accept", "application/json")

        val url = chain.request().url
        // Requests with a "login" path segment, such as api/v1/login, get no app version
        // parameter, and all others do.
        val urlBuilder = if (!url.pathSegments.contains("login")) url.newBuilder()
            .addQueryParameter("v", "android 1.1 (23)")
        else url.newBuilder()

        urlBuilder.addQueryParameter("locale", Locale.getDefault().language)
        // No token parameter is added while AppState has no user or the user has no token, as
        // before login.
        appState.user?.authToken?.let { urlBuilder.addQueryParameter("token", it) }

        requestBuilder.url(urlBuilder.build())

        try {
            chain.proceed(requestBuilder.build())
        } catch (e: Throwable) {
            Timber.e(e, "Network interceptor error for ${chain.request().url}")
            // Every failure in the chain is rethrown as an IOException, and a peer verification
            // failure carries the localized untrusted-connection text instead of its own message.
            if (e is SSLPeerUnverifiedException) throw IOException(context.getString(R.string.STR_UNTRUSTED_CONNECTION))
            else throw IOException(e.message ?: e.toString())
        }
    }
}
