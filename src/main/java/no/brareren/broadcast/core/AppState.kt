package no.brareren.broadcast.core

import no.brareren.broadcast.models.User

/**
 * The signed-in user; ApiProvider adds its token to every request.
 */
class AppState {
    @Volatile
    private var signedIn: User? = null

    val user: User?
        get() = signedIn

    fun setUser(user: User?) {
        signedIn = user
    }
}
