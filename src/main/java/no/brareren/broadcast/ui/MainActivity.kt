/*
 * Hosts the navigation graph and picks its start screen from stored login state. A saved user JSON
 * restores the user into AppState and starts at the events list; otherwise the login screen comes
 * first. Two Activity extensions toggle a shared progress bar.
 */
package no.brareren.broadcast.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController

import no.brareren.broadcast.R
import no.brareren.broadcast.core.AppConstants
import no.brareren.broadcast.core.AppState
import no.brareren.broadcast.core.PrefsHelper
import no.brareren.broadcast.models.User

import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController
    private val prefsHelper: PrefsHelper by inject()
    private val appState: AppState by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        navController = findNavController(R.id.nav_host_fragment)

        checkLogin()
    }

    /**
     * The graph is inflated here so the start destination can be chosen before it is attached;
     * assigning navController.graph last makes the controller open that destination.
     */
    private fun checkLogin() {
        val graph = navController.navInflater.inflate(R.navigation.nav_graph)

        if (prefsHelper.contains(AppConstants.USER_JSON)) {
            // Restores the user saved by LoginFragment, so shared state is filled before the
            // events list appears.
            appState.setUser(prefsHelper.getObject(AppConstants.USER_JSON, User::class.java))
            graph.startDestination = R.id.eventsListFragment
        } else {
            graph.startDestination = R.id.loginFragment
        }

        navController.graph = graph
    }
}

/**
 * Needs a ProgressBar with id progress in the activity's current layout.
 */
fun Activity.showProgress() {
    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
}

/**
 * Uses INVISIBLE rather than GONE, so the bar keeps its space in the layout.
 */
fun Activity.hideProgress() {
    findViewById<ProgressBar>(R.id.progress).visibility = View.INVISIBLE
}
