package no.brareren.broadcast

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity

import java.time.Duration
import java.util.TimeZone

import no.brareren.broadcast.core.AppState
import no.brareren.broadcast.network.ApiProvider
import no.brareren.broadcast.ui.MainActivity

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import stubs.api.BroadcastApiServer

/**
 * Runs each test in a fresh start of the app (BroadcastApp starts Koin for every test) against the broadcast
 * API stand-in on loopback.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun startApp() {
        api
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Dexter and the ApiProvider object keep what they were first given for the whole JVM: Dexter its
        // context, ApiProvider its AppState. Each test gets a new Dexter and hands that AppState to its Koin.
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val apiState = ApiProvider::class.java.getDeclaredField("appState\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>
        val appState = (apiState.value as AppState).apply { setUser(null) }
        loadKoinModules(module(override = true) { single { appState } })
    }

    @After
    fun stopApp() {
        stopKoin()
    }

    companion object {
        val api: BroadcastApiServer by lazy {
            BroadcastApiServer(0).start().also { System.setProperty("broadcast.api.url", it.url) }
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Runs the main looper until the condition holds: the app's network calls run on other threads. */
        fun waitFor(what: String, condition: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
                Thread.sleep(20)
                idle()
            }
        }

        /** The splash screen's permission request, answered as the user would: [granted] allowed, the rest denied. */
        fun answerPermissions(splash: Activity, vararg granted: String) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
            val request = shadowOf(dexter).lastRequestedPermission
            shadowOf(splash.application).grantPermissions(*granted)
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                request.requestedPermissions.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
            idle()
        }

        val bothPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        fun destination(main: MainActivity) = main.findNavController(R.id.nav_host_fragment).currentDestination?.id

        /** Signs in on the login screen; the events list opens. */
        fun signIn(main: MainActivity, email: String = "anna@example.com") {
            main.findViewById<EditText>(R.id.etUsername).setText(email)
            main.findViewById<EditText>(R.id.etPassword).setText("anna-secret")
            main.findViewById<View>(R.id.btLogin).performClick()
            waitFor("the events list") { destination(main) == R.id.eventsListFragment }
        }

        /** The events list, once it shows the signed-in user's two events. */
        fun eventsOf(main: MainActivity): RecyclerView {
            val list = main.findViewById<RecyclerView>(R.id.rvEvents)
            waitFor("the events") { list.childCount == 2 }
            return list
        }

        /** The texts that a screen shows, in layout order. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> listOf()
            view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> listOf()
        }
    }
}
