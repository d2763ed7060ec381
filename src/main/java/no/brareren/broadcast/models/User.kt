/*
 * Maps a user's JSON fields by SerializedName; fullName joins first and last names with one space,
 * so "Ann" and "" give "Ann ".
 */
package no.brareren.broadcast.models

import com.google.gson.annotations.SerializedName

data class User(
        @SerializedName("auth_token")
        val authToken: String,
        @SerializedName("first_name")
        val firstName: String = "",
        @SerializedName("last_name")
        val lastName: String = "",
        var email: String
) {
    val fullName: String get() = "$firstName $lastName"
}
