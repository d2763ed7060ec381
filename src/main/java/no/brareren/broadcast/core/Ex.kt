/*
 * Shorthands for setting a view's visibility; INVISIBLE keeps its layout space, GONE frees it.
 */
package no.brareren.broadcast.core

import android.view.View

fun hideView(view: View) {
    view.visibility = View.INVISIBLE
}

fun showView(view: View) {
    view.visibility = View.VISIBLE
}

fun goneView(view: View) {
    view.visibility = View.GONE
}
