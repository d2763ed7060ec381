package no.brareren.broadcast.core

import android.view.View

/**
 * INVISIBLE keeps the view's layout space; goneView releases it.
 */
fun View.hideView() {
    this.visibility = View.INVISIBLE
}

fun View.showView() {
    this.visibility = View.VISIBLE
}

fun View.goneView() {
    this.visibility = View.GONE
}
