package no.brareren.broadcast

import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson

import java.util.Date
import java.util.TimeZone

import no.brareren.broadcast.core.AppState
import no.brareren.broadcast.core.PrefsHelper
import no.brareren.broadcast.models.User
import no.brareren.broadcast.ui.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {
    private fun openLogin() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun signInStoresTheUserWhoseTokenGoesOnTheNextRequest() {
        val main = openLogin()
        signIn(main)

        val prefs = get(PrefsHelper::class.java)
        val user = get(AppState::class.java).user!!
        assertEquals("anna@example.com", prefs.getString("LAST_LOGIN", ""))
        assertEquals(user, prefs.getObject("USER_JSON", User::class.java))
        assertEquals("Anna Berg", user.fullName)
        // The events list loads with the token that the sign-in issued.
        waitFor("the events") { "Spring concert" in texts(main.window.decorView) }
    }

    @Test
    fun emptyFieldsEachShowFieldRequireUntilTyping() {
        val main = openLogin()
        main.findViewById<View>(R.id.btLogin).performClick()
        val required = main.getString(R.string.field_require)

        assertEquals(required, main.findViewById<TextInputLayout>(R.id.lUsername).error)
        assertEquals(required, main.findViewById<TextInputLayout>(R.id.lPassword).error)
        assertEquals(R.id.loginFragment, destination(main))

        main.findViewById<EditText>(R.id.etPassword).setText("x")
        assertNull(main.findViewById<TextInputLayout>(R.id.lUsername).error)
        assertNull(main.findViewById<TextInputLayout>(R.id.lPassword).error)
    }

    @Test
    fun wrongPasswordShowsTheServerMessage() {
        val main = openLogin()
        main.findViewById<EditText>(R.id.etUsername).setText("anna@example.com")
        main.findViewById<EditText>(R.id.etPassword).setText("wrong")
        main.findViewById<View>(R.id.btLogin).performClick()

        waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "Invalid email or password" }
        assertEquals(R.id.loginFragment, destination(main))
        assertNull(get(AppState::class.java).user)
    }

    @Test
    fun datesAreReadInTheFormsTheApiSends() {
        val gson = get(Gson::class.java)
        // Away from UTC, so that the zone letter Z counts.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"))
        // 2026-05-02 16:00 UTC
        val expected = 1777737600000L
        for (form in listOf("2026-05-02T18:00:00.000+0200", "2026-05-02 18:00:00 +0200", "2026-05-02T16:00:00.000Z")) {
            assertEquals(form, expected, gson.fromJson("\"$form\"", Date::class.java).time)
        }
        assertEquals(expected, gson.fromJson(gson.toJson(Date(expected)), Date::class.java).time)
        assertEquals(0L, gson.fromJson("\"next Tuesday\"", Date::class.java).time)
    }
}
