/*
 * Koin module that wires the app's singletons and view models: the API interface, NetworkApi,
 * shared state, a prefs helper, and a Gson that uses snake_case keys and GsonDateAdapter for
 * dates.
 */
package no.brareren.broadcast.core

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.Date

import no.brareren.broadcast.network.ApiInterface
import no.brareren.broadcast.network.ApiProvider
import no.brareren.broadcast.network.NetworkApi
import no.brareren.broadcast.ui.EventsViewModel
import no.brareren.broadcast.ui.LoginViewModel
import no.brareren.broadcast.ui.StreamViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val appModule: Module = module {
    single<ApiInterface> { ApiProvider.getApiInterface(60L) }
    // Both arguments are resolved by type, so the declaration order in this module doesn't matter;
    // each single is built on first request.
    single { NetworkApi(get(), get()) }
    single { AppState() }
    single { PrefsHelper() }

    single<Gson> {
        val builder = GsonBuilder()
        // Maps a field such as startAt to the JSON key start_at.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        builder.registerTypeAdapter(Date::class.java, GsonDateAdapter())
        builder.create()
    }

    // Each view model gets its one dependency resolved by type.
    viewModel { LoginViewModel(get()) }
    viewModel { EventsViewModel(get()) }
    viewModel { StreamViewModel(get()) }
}
