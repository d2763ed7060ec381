/*
 * Exposes navigation actions as NavDirections through a companion object, and the private
 * constructor prevents creating an instance. The login-to-events action carries no arguments, and
 * the two global actions are taken from NavGraphDirections.
 */
package no.brareren.broadcast.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.brareren.broadcast.NavGraphDirections

import no.brareren.broadcast.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToEventsListFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_loginFragment_to_eventsListFragment)
        fun actionGlobalLoginFragment(): NavDirections = NavGraphDirections.actionGlobalLoginFragment()
        fun actionGlobalEventsListFragment(): NavDirections = NavGraphDirections.actionGlobalEventsListFragment()
    }
}
