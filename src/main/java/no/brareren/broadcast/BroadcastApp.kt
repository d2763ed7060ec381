package no.brareren.broadcast

import android.app.Application

import no.brareren.broadcast.core.appModule

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

import timber.log.Timber

class BroadcastApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        // PrefsHelper and ApiProvider inject the Context that androidContext registers.
        startKoin {
            androidContext(this@BroadcastApp)
            modules(appModule)
        }
    }
}
