package com.brareren.broadcast

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The global actions of nav_graph.
 */
class NavGraphDirections private constructor() {
    companion object {
        fun actionGlobalLoginFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_loginFragment)
        fun actionGlobalEventsListFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_global_eventsListFragment)
    }
}
