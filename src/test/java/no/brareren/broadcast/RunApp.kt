package no.brareren.broadcast

import android.app.Activity

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not a test: the app from its launcher activity under Robolectric, against the broadcast
 * API stand-in, the permissions granted as the user would, printing each screen until the login screen.
 */
class RunApp : AppTest() {
    private fun show(activity: Activity) = println("${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    @Test
    fun run() {
        println("Broadcast API stand-in on ${api.url}")
        val context = RuntimeEnvironment.getApplication()
        val splash = start(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        show(splash)
        answerPermissions(splash, *bothPermissions)
        println("Camera and microphone allowed")
        show(start(shadowOf(splash).nextStartedActivity))
    }
}
