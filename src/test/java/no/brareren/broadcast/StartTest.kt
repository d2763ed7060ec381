package no.brareren.broadcast

import android.Manifest

import no.brareren.broadcast.core.AppState
import no.brareren.broadcast.core.PrefsHelper
import no.brareren.broadcast.models.User
import no.brareren.broadcast.ui.MainActivity
import no.brareren.broadcast.ui.SplashscreenActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun splashOpensMainOnceBothPermissionsAreGranted() {
        val controller = Robolectric.buildActivity(SplashscreenActivity::class.java).setup()
        val splash = controller.get()
        // Away and back within the two seconds: still one check.
        controller.pause().resume()
        answerPermissions(splash, *bothPermissions)

        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashStaysWhenAPermissionIsDenied() {
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        answerPermissions(splash, Manifest.permission.CAMERA)

        // Only the permission request was started.
        assertTrue(generateSequence { shadowOf(splash).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
        assertFalse(splash.isFinishing)
    }

    @Test
    fun mainStartsAtLoginWithoutAStoredUser() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(R.id.loginFragment, destination(main))
        assertNull(get(AppState::class.java).user)
    }

    @Test
    fun mainResumesTheStoredUserAtTheEventsList() {
        val user = User("stored-token", "Anna", "Berg", "anna@example.com")
        get(PrefsHelper::class.java).setObject("USER_JSON", user)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(R.id.eventsListFragment, destination(main))
        assertEquals(user, get(AppState::class.java).user)
    }
}
