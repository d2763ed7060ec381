package no.brareren.broadcast

import android.content.Intent
import android.os.Parcel
import android.widget.EditText

import no.brareren.broadcast.adapters.EventsAdapter
import no.brareren.broadcast.core.AppState
import no.brareren.broadcast.core.PrefsHelper
import no.brareren.broadcast.models.Event
import no.brareren.broadcast.models.MediaLive
import no.brareren.broadcast.models.User
import no.brareren.broadcast.ui.MainActivity
import no.brareren.broadcast.ui.StreamActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class EventsTest : AppTest() {
    @Test
    fun theListShowsTheUsersEventsWithTheirPeriods() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signIn(main)

        val list = eventsOf(main)
        assertEquals(listOf("Spring concert", "02.05.2026, 16:00 - 02.05.2026, 18:30"), texts(list.getChildAt(0)))
        assertEquals(listOf("Town hall meeting", "10.06.2026, 17:00 - 10.06.2026, 19:00"), texts(list.getChildAt(1)))
        assertEquals(android.view.View.INVISIBLE, main.findViewById<android.view.View>(R.id.progress).visibility)

        // The model allows an event without dates.
        (list.adapter as EventsAdapter).submitList(listOf(Event(title = "Unscheduled", mediaLive = MediaLive("1", "1"), streamName = "u", streamType = "RTMP_PUSH")))
        waitFor("the undated event") { list.childCount == 1 }
        assertEquals(listOf("Unscheduled", " - "), texts(list.getChildAt(0)))
    }

    @Test
    fun tappingAnEventOpensItsStreamWithTheWholeEvent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signIn(main)
        eventsOf(main).getChildAt(0).performClick()

        val started = shadowOf(main).nextStartedActivity
        assertEquals(StreamActivity::class.java.name, started.component?.className)
        // Through a Parcel, as the intent travels between activities.
        val parcel = Parcel.obtain()
        started.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val event = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(Event::class.java.classLoader) }
            .getParcelableExtra<Event>(StreamActivity.EVENT_EXT)!!
        assertEquals("Spring concert", event.title)
        assertEquals(1777737600000L, event.startAt?.time)
        assertEquals("/images/101.jpg", event.image?.url)
        assertEquals("/images/101-default.jpg", event.image?.defaultImage?.url)
        assertEquals("https://cdn.example/images/101@2x.jpg", event.image?.iphone2x?.fullUrl)
        assertEquals("4417021", event.mediaLive.channelId)
        assertEquals("9102331", event.mediaLive.inputId)
        assertEquals("rtmp://127.0.0.1:1935/spring-concert", event.inputDestinations?.get(0)?.url)
        assertEquals("spring-concert", event.streamName)
    }

    @Test
    fun signingOutReturnsToLoginWithTheEmailFilledIn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        signIn(main)
        main.findViewById<android.view.View>(R.id.btSignOut).performClick()
        idle()

        assertEquals(R.id.loginFragment, destination(main))
        assertEquals("anna@example.com", main.findViewById<EditText>(R.id.etUsername).text.toString())
        assertNull(get(AppState::class.java).user)
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.id.loginFragment, destination(restarted))
    }

    @Test
    fun aServerErrorIsToasted() {
        get(PrefsHelper::class.java).setObject("USER_JSON", User("expired-token", email = "anna@example.com"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "Not signed in" }
        assertEquals(android.view.View.INVISIBLE, main.findViewById<android.view.View>(R.id.progress).visibility)
    }
}
