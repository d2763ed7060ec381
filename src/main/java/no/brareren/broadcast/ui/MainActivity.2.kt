package no.brareren.broadcast.ui

import android.app.Activity
import android.view.View
import android.widget.ProgressBar

import com.brareren.broadcast.R

fun Activity.showProgress() {
    val progressBar = findViewById<ProgressBar>(R.id.progress)
    progressBar.visibility = View.VISIBLE
}

fun Activity.hideProgress() {
    val progressBar = findViewById<ProgressBar>(R.id.progress)
    // INVISIBLE, not GONE, so the bar still occupies its layout space.
    progressBar.visibility = View.INVISIBLE
}
